// Stand-in for NeoForge's InputEvent: only what More Aero Links calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    public abstract static class MouseButton extends InputEvent {
        private final int button;
        private final int action;

        /**
         * Modifiers are dropped here, while NeoForge keeps them for getModifiers.
         */
        protected MouseButton(int button, int action, int modifiers) {
            this.button = button;
            this.action = action;
        }

        public int getButton() { return button; }
        public int getAction() { return action; }

        public static class Pre extends MouseButton implements ICancellableEvent {
            public Pre(int button, int action, int modifiers) { super(button, action, modifiers); }
        }

        public static class Post extends MouseButton {
            public Post(int button, int action, int modifiers) { super(button, action, modifiers); }
        }
    }

    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final int button;
        private final InteractionHand hand;
        private boolean handSwing = true;

        /**
         * The key mapping is dropped here, while NeoForge keeps it for getKeyMapping.
         */
        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.button = button;
            this.hand = hand;
        }

        public boolean isAttack() { return button == 0; }
        public boolean isUseItem() { return button == 1; }
        public void setSwingHand(boolean value) { handSwing = value; }
        public boolean shouldSwingHand() { return handSwing; }
        public InteractionHand getHand() { return hand; }
    }
}
