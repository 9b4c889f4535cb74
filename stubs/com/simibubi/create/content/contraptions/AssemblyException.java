// Stand-in for Create's AssemblyException: only what More Aero Links calls.
package com.simibubi.create.content.contraptions;

public class AssemblyException extends Exception {
    /**
     * Message used as given; Create's String constructor takes a lang key.
     */
    public AssemblyException(String message) { super(message); }
}
