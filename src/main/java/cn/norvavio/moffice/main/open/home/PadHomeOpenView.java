/*
 * Pad version of the open page: it supplies the pad layout, reports non-phone mode, and wires one
 * "all documents" entry that switches the facade to the ".alldocument" fragment.
 */
package cn.norvavio.moffice.main.open.home;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.moffice.main.framework.pad.facade.FragmentFacade;
import cn.norvavio.moffice.main.open.base.OpenBasePage;
import cn.norvavio.moffice.main.open.factory.OpenItemFactory;
import cn.norvavio.moffice.res.R;

public class PadHomeOpenView extends OpenBasePage{
	public PadHomeOpenView(Activity activity){
		super(activity);
	}
	@Override
	protected void initViews(View view) {
		// The entry is a shared row layout, so its icon and title are filled in here.
		View allDocViewItem = view.findViewById(R.id.home_open_all_docs);
		((ImageView)allDocViewItem.findViewById(R.id.home_open_item_icon)).setImageResource(R.drawable.home_open_alldocs_icon);
		((TextView)allDocViewItem.findViewById(R.id.home_open_item_title)).setText(R.string.documentmanager_open_alldocuments);
		allDocViewItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				if(!throttleClick()){
					return;
				}
				// The switch runs 200 ms after a click that throttleClick allowed, and the factory
				// check is made at that later moment, with phone mode false.
				v.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(OpenItemFactory.shouldShowOpenFragment(isPhoneMode())){
							FragmentFacade.selectFragment(".alldocument");
						}
					}
				}, 200);
			}
		});
	}
	@Override
	protected int getLayoutId() {
		return R.layout.pad_home_open;
	}
	@Override
	protected boolean isPhoneMode() {
		return false;
	}
}
