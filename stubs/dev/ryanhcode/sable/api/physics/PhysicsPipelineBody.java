// Stand-in for Sable's PhysicsPipelineBody: only what More Aero Links calls.
package dev.ryanhcode.sable.api.physics;

public interface PhysicsPipelineBody {
}
