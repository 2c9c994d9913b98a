package work.impl;

public interface OperationState {

     /**
      * Success and InProgress carry no data, so one shared instance of each serves every caller.
      */
     State.Success SUCCESS = new State.Success();

     State.InProgress IN_PROGRESS = new State.InProgress();

     abstract class State {

         /**
          * A new Failure is created for each error and keeps its Throwable.
          */
         public static final class Failure extends State {
             public final Throwable throwable;

             /**
              * Throwable included in the {@link OperationState} as the reason for the failure.
              */
            public Failure(Throwable throwable) {
                this.throwable = throwable;
            }

             /**
              * @return A human-readable representation of the state.
              */
             @Override
             public final String toString() {
                // Uses getMessage, so a throwable without a message prints "FAILURE (null)". A
                // null throwable throws here.
                return "FAILURE (" + this.throwable.getMessage() + ")";
            }
        }

         public static final class InProgress extends State {
            /**
             * @return A human-readable representation of the state.
             */
             @Override
             public final String toString() {
                return "IN_PROGRESS";
            }
        }

         public static final class Success extends State {
            /**
             * @return A human-readable representation of the state.
             */
             @Override
             public final String toString() {
                return "SUCCESS";
            }
        }
    }
}
