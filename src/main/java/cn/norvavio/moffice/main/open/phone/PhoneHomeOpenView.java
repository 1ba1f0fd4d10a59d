/*
 * Phone version of the open page: six type buttons share one click listener that maps the clicked
 * view id to a numeric type and launches the all-documents screen with that type.
 */
package cn.norvavio.moffice.main.open.phone;

import android.app.Activity;
import android.view.View;

import cn.norvavio.moffice.main.common.ActivityLauncher;
import cn.norvavio.moffice.main.open.base.OpenBasePage;
import cn.norvavio.moffice.res.R;

public class PhoneHomeOpenView extends OpenBasePage{
	public PhoneHomeOpenView(Activity activity){
		super(activity);
	}
	@Override
	protected void initViews(View view) {
		view.findViewById(R.id.home_open_doc).setOnClickListener(itemClickListener);
		view.findViewById(R.id.home_open_ppt).setOnClickListener(itemClickListener);
		view.findViewById(R.id.home_open_xls).setOnClickListener(itemClickListener);
		view.findViewById(R.id.home_open_pdf).setOnClickListener(itemClickListener);
		view.findViewById(R.id.home_open_txt).setOnClickListener(itemClickListener);
		view.findViewById(R.id.home_open_other).setOnClickListener(itemClickListener);
	}
	/**
	 * One listener serves all six buttons and dispatches on view id; when throttleClick returns
	 * false the click is ignored before any mapping.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int type = -1;
			if(!throttleClick()){
				return;
			}
			int id = view.getId();
			// document type codes passed to the all-documents screen
			if(id == R.id.home_open_doc){
				type = 1;
			} else if(id == R.id.home_open_ppt){
				type = 5;
			} else if(id == R.id.home_open_xls){
				type = 4;
			} else if(id == R.id.home_open_pdf){
				type = 6;
			} else if(id == R.id.home_open_txt){
				type = 2;
			} else if(id == R.id.home_open_other){
				type = 7;
			}
			// An id outside the six leaves type at -1 and launches nothing; e.g. the pdf button
			// gives 6, which is passed along with the hosting activity.
			if (-1 != type) {
				ActivityLauncher.startAllDocumentsByType(PhoneHomeOpenView.this.activity, type);
			}
		}
	};
	@Override
	protected int getLayoutId() {
		return R.layout.phone_home_open;
	}
	@Override
	protected boolean isPhoneMode() {
		return true;
	}
}
