/*
 * Runnable that calls TaskHost.publish with its owner, listener, a null value and step 7, then
 * calls the listener's finish afterwards.
 */
package app.tasks;

final class StepSevenTask implements Runnable {
    private TaskHost owner;
    private final TaskHost.TaskListener listener;

    StepSevenTask(TaskHost owner, TaskHost.TaskListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run() {
        TaskHost.publish(owner, this.listener, null, 7);
        this.listener.finish();
    }
}
