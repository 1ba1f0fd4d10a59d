/*
 * Builds click listeners that forward button presses to one shared AbsSCFolderController. One
 * listener leaves the current mode; the other acts on a select-all toggle by comparing the
 * button's label.
 */
package cn.norvavio.moffice.main.local.scfolder.b;

import android.view.View;
import android.widget.Button;

import cn.norvavio.moffice.main.local.scfolder.ctr.AbsSCFolderController;
import cn.norvavio.moffice.res.R;

public class ButtonListeners {
	private final AbsSCFolderController controller;
	private boolean allSelected = false;

	
	public ButtonListeners(AbsSCFolderController controller) {
		this.controller = controller;
	}

	
	public View.OnClickListener createActionListener() {
		return new ActionListener();
	}
	
	
	public View.OnClickListener createSelectAllListener() {
		return new SelectAllListener();
	}
	
	
	private class SelectAllListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Only Button views carry the label this listener branches on, so other views are
			// ignored.
			if (!(view instanceof Button)) 
				return ;
			
			String text = (String) ((Button) view).getText();
			// When the label reads the select-all string, the adapter is refreshed; any other
			// label clears item highlighting.
			if (text.equals(controller.getActivity().getString(R.string.public_selectAll))) {
				controller.refreshAdapter();
			} else {
				controller.clearItemHighlight();
			}
		}
		
	}
	
	private class ActionListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			controller.enterNormalMode();
		}
		
	}
}
