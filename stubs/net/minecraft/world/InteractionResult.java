// Stand-in for Minecraft's InteractionResult: only what this mod calls.
package net.minecraft.world;

public sealed interface InteractionResult
        permits InteractionResult.Success, InteractionResult.Fail, InteractionResult.Pass, InteractionResult.TryEmptyHandInteraction {
    /**
     * These three successes carry no data here, so they differ only by identity; in Minecraft they
     * differ in which side swings the arm.
     */
    Success SUCCESS = new Success();
    Success CONSUME = new Success();
    Success SUCCESS_SERVER = new Success();
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    default boolean consumesAction() {
        return false;
    }

    final class Success implements InteractionResult {
        private Success() {
        }

        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    final class Fail implements InteractionResult {
        private Fail() {
        }
    }

    final class Pass implements InteractionResult {
        private Pass() {
        }
    }

    final class TryEmptyHandInteraction implements InteractionResult {
        private TryEmptyHandInteraction() {
        }
    }
}
