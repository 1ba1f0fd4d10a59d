/*
 * A spinner for chat user options that reports touches and selection changes to a
 * SelectionListener. setup installs the listener and a string ArrayAdapter, and touches pass
 * through only while the clickable flag is set. Both setSelection overloads compare the old and
 * new position and call the listener only when they differ, after the base selection has run.
 */
package cn.norvavio.work.echat.chatsetting;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message2.LongPressDetector;

import java.util.List;

public class ChatUserSpinner extends AppCompatSpinner implements
        AdapterView.OnItemSelectedListener {
	
    /**
     * Callbacks for the host: one on each accepted touch, and one after a changed selection that
     * carries the new and previous positions.
     */
    public interface SelectionListener {
    	
        void onSpinnerTouched();
        
        void onSpinnerItemSelected(AdapterView<?> adapterView, View view,
                                          int selectedViewPosition, int previousSelection);
    }

    private SelectionListener listener;
    /**
     * When false, onTouchEvent returns false without notifying the listener or passing the event
     * to the base spinner.
     */
    private boolean clickable;
    private boolean userTouched;

    private ArrayAdapter adapter;

    public ChatUserSpinner(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ChatUserSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatUserSpinner(Context context) {
        super(context);
        init();
    }

    private void init() {
        adapter = null;
        clickable = true;
        userTouched = false;
    }

    private void markUserTouched() {
        userTouched = true;
    }

    /**
     * The adapter is created only once, so later calls keep the first item list and ignore the new
     * one.
     */
    private void ensureAdapter(Context context, List<String> items) {
        if (adapter == null) {
            adapter = new ArrayAdapter<String>(context,
                    R.layout.echat_simple_spinner_item, items);
        }
    }

    /**
     * Calling this again swaps the listener, but items passed after the first call are not used.
     */
    public void setup(SelectionListener listener, List<String> items) {
        this.listener = listener;
        ensureAdapter(getContext(), items);

        setAdapter(adapter);
        setLongClickable(false);
        markUserTouched();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i,
            long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean handled = false;
        // The listener is told before the base class handles the event, so it runs for every touch
        // event, not only for those that open the dropdown.
        if (clickable) {
            if (listener != null) {
                listener.onSpinnerTouched();
            }
            handled = super.onTouchEvent(motionEvent);
        }
        return handled;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        return super.performItemClick(view, position, id);
    }

    public void setClickAble(boolean clickAble) {
        clickable = clickAble;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        super.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void setSelection(int position) {
        int oldPoint = getSelectedItemPosition();
        // This is compared before super.setSelection changes the position, so repeating the
        // current position raises no callback.
        boolean sameCell = (position == oldPoint);
        super.setSelection(position);
        if (!sameCell && listener != null) {
        	// With no prior selection, the previous position is reported as the new one. For
        	// example, INVALID_POSITION to 2 reports 2 and 2.
        	oldPoint = (oldPoint == AdapterView.INVALID_POSITION) ? position : oldPoint;
            listener.onSpinnerItemSelected(this, this.getSelectedView(), position, oldPoint);
            View selected = this.getSelectedView();
            if (selected != null) {
                // The selected view is forced visible after the listener has run.
                selected.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // Same as the one-argument overload, with the animate flag passed to the base class.
        int oldPoint = getSelectedItemPosition();
        boolean sameCell = (position == oldPoint);
        super.setSelection(position, animate);
        if (!sameCell && listener != null) {
        	oldPoint = (oldPoint == AdapterView.INVALID_POSITION) ? position : oldPoint;
            listener.onSpinnerItemSelected(this, this.getSelectedView(), position, oldPoint);
            View selected = this.getSelectedView();
            if (selected != null) {
                selected.setVisibility(View.VISIBLE);
            }
        }
    }
    
    private LongPressDetector touchHelper;
    
	public void setTouchHelper(LongPressDetector touchHelper) {
		this.touchHelper = touchHelper;
	}

    
}
