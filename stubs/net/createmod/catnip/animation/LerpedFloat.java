// Stand-in for Catnip's LerpedFloat: only what More Aero Links calls.
package net.createmod.catnip.animation;

public class LerpedFloat {
    protected float previousValue, value, chaseTarget;
    protected float chaseSpeed;
    protected Chaser chaseFunction;

    public static LerpedFloat linear() { return new LerpedFloat(); }

    public LerpedFloat chase(double value, double speed, Chaser chaseFunction) {
        chaseTarget = (float) value;
        chaseSpeed = (float) speed;
        this.chaseFunction = chaseFunction;
        return this;
    }

    public boolean tickChaser() {
        previousValue = value;
        if (chaseFunction == null)
            return false;
        value = chaseFunction.chase(value, chaseSpeed, chaseTarget);
        return value != previousValue;
    }

    public float getValue() { return value; }

    public interface Chaser {
        Chaser EXP = (current, speed, target) -> {
            float next = current + (target - current) * speed;
            return Math.abs(target - next) < 1e-4f ? target : next;
        };

        float chase(float current, float speed, float target);
    }
}
