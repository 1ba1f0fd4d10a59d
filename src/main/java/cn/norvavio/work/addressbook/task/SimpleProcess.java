package cn.norvavio.work.addressbook.task;

/**
 * 默认不做任何操作的Process；子类根据需要重写方法
 */
public class SimpleProcess implements Process<Void>{

	/**
	 * No-op base for processes. doProcess returns null and cancel does nothing, so subclasses
	 * override only what they need.
	 */
	@Override
	public Void doProcess() throws InterruptedException {
		return null;
	}

	@Override
	public void onResult(Void v) {
		
	}


    @Override
    public void cancel() {

    }
}
