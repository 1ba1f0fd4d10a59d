/*
 * Runs every task on a one-thread neutral pool and a one-thread transfer pool, so the tasks in
 * each pool run one at a time.
 */
package cn.norvavio.qing.sdk.cloud.task;

public class TaskQueue extends AbstractTaskQueue<Task> {
  private final TaskProcessor mProcessor = new TaskProcessor(1, 1);

  @Override
  protected void onAdd(Task item) {
    mProcessor.add(item);
  }

  @Override
  protected void onFinish(Task task) {

  }

  @Override
  protected void onStart() {
    mProcessor.start();
  }

  @Override
  protected void onStop() {
    mProcessor.stop();
  }
}
