/*
 * Runnable that calls TaskHost.publish with its owner, listener, a null value and step 8, then
 * calls the listener's finish afterwards.
 */
package app.tasks;

final class StepEightTask implements Runnable {
    private TaskHost owner;
    private final TaskHost.TaskListener listener;

    StepEightTask(TaskHost owner, TaskHost.TaskListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run() {
        TaskHost.publish(owner, this.listener, null, 8);
        this.listener.finish();
    }
}
