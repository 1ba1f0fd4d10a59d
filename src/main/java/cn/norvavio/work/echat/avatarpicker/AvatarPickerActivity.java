/*
 * Lets the user pick an avatar as a style plus a color from two five-column grids, starting from
 * the key passed in the "avatar" extra. Each grid gets its own AvatarGridAdapter, preselected from
 * the parsed key. On finish the two selections are combined back into a key and returned with the
 * result, marked OK only when it differs from the key passed in.
 */
package cn.norvavio.work.echat.avatarpicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.widgets.EchatToolbar;
import cn.norvavio.work.impub.BaseChatActivity;

public class AvatarPickerActivity extends BaseChatActivity {

	private String avatar;

	/**
	 * Kept so that finish can tell whether the choice changed.
	 */
	private String originalAvatar;

	private EchatToolbar toolbar;
	
	private  AvatarGridAdapter styleAdapter;
	
	private AvatarGridAdapter colorAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.echat_activity_avatar_picker);

		setupViews();

	}

	
	private void setupViews() {
		
		// A missing extra gives null here, and that null is passed to AvatarUtils as is.
		avatar = getIntent().getStringExtra("avatar");
		originalAvatar = avatar;

		toolbar = (EchatToolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Navigation goes through finish, so leaving by the toolbar also sets the result.
		toolbar.setNavigationOnClickListener(new DebouncedClickListener() {
			@Override
			protected void onDebouncedClick(View v) {
				AvatarPickerActivity.this.finish();
			}
		});
		getSupportActionBar().setTitle(getString(R.string.echat_chatroom_logo));

		
		// style
		GridView gridview = (GridView) findViewById(R.id.echat_avatar_style_gridview);
		gridview.setNumColumns(5);
		styleAdapter = new AvatarGridAdapter(this, true,
				AvatarUtils.parseAvatarIndex(avatar));
		gridview.setAdapter(styleAdapter);
		gridview.setVisibility(View.VISIBLE);

		// color
		gridview = (GridView) findViewById(R.id.echat_avatar_color_gridview);
		gridview.setNumColumns(5);
		colorAdapter = new AvatarGridAdapter(this, false,
				AvatarUtils.parseAvatarVariant(avatar));
		gridview.setAdapter(colorAdapter);
		gridview.setVisibility(View.VISIBLE);
	}

	/**
	 * Overridden so that each way of closing the screen reports the selection. It relies on both
	 * adapters, which setupViews creates during onCreate.
	 */
	@Override
	public void finish() {

		String newAvatar = AvatarUtils.buildAvatarKey(
				styleAdapter.getSelectedPosition(),
				colorAdapter.getSelectedPosition());
		// When the key builder returns null, no result is set here.
		if (newAvatar != null) {
			Intent intent = new Intent();
			intent.putExtra("avatar", newAvatar);
			if (!newAvatar.equals(originalAvatar)) {
				setResult(RESULT_OK, intent);
			} else {
				// An unchanged key is still sent back with the intent, but flagged as cancelled.
				setResult(RESULT_CANCELED, intent);
			}
		}
		super.finish();
	}

	
}
