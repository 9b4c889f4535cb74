// Stand-in for Create's BehaviourType: only what More Aero Links calls.
package com.simibubi.create.foundation.blockEntity.behaviour;

public class BehaviourType<T extends BlockEntityBehaviour> {
    private final String name;

    public BehaviourType(String name) { this.name = name; }

    public BehaviourType() { this(""); }

    @Override
    public String toString() { return name; }
}
