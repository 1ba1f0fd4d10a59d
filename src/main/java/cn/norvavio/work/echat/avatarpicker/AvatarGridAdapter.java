/*
 * Supplies a grid of avatar choices in one of two modes: picture styles shown as drawables, or
 * background colors painted into a gradient shape. The mode flag decides both the item count and
 * what each position's value means, both taken from AvatarUtils. Each adapter holds one selected
 * position, and tapping an item toggles it and redraws the grid so that a badge marks only the
 * current choice. Views are recycled through an ItemHolder stored in each view's tag.
 */
package cn.norvavio.work.echat.avatarpicker;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.echat.R;

public class AvatarGridAdapter extends BaseAdapter {

	private Context context;

	/**
	 * True means the items are style drawables and false means colors. It is fixed for the
	 * adapter's life, and the badge target also depends on it.
	 */
	private boolean styleMode;

	/**
	 * Index of the chosen item, or -1 when nothing is chosen. The badge shows it and the caller
	 * reads it back.
	 */
	private int selectedPosition;

	AvatarGridAdapter(Context context, boolean styleMode, int selectedPosition) {
		this.context = context;
		this.styleMode = styleMode;
		this.selectedPosition = selectedPosition;
	}

	private View createItemView(ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.echat_item_avatar_picker, parent, false);
		// bindItemView reads the holder from the tag, so every item view must be created here.
		view.setTag(new ItemHolder(view));
		return view;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * In style mode the value is a drawable resource id, otherwise it is a color int; both come
	 * from AvatarUtils for the given position.
	 */
	public Integer getItemValue(int position) {

		return styleMode ? AvatarUtils.getAvatarResId(context, position)
				: AvatarUtils.getAvatarColor(position);
	}

	protected void bindItemView(View view, final int position) {

		final ItemHolder holder = (ItemHolder) view.getTag();

		int resId;
		if (styleMode) {
			resId = getItemValue(position);
			holder.styleView.setVisibility(View.VISIBLE);
			holder.styleView.setImageDrawable(context.getResources()
					.getDrawable(getItemValue(position)));
			holder.colorView.setVisibility(View.GONE);
		} else {
			holder.styleView.setVisibility(View.GONE);
			holder.colorView.setVisibility(View.VISIBLE);
			// mutate() gives this view its own drawable state, so setting the color does not
			// change other views that share the same background drawable.
			GradientDrawable myGrad = (GradientDrawable) holder.colorText
					.getBackground().mutate();
			myGrad.setColor(getItemValue(position));
		}

		// This runs on every bind, so a recycled view's badge follows the current selection rather
		// than the item it showed before.
		holder.setBadgeVisible(selectedPosition == position ? true : false);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the selected item again clears the selection
				holder.setBadgeVisible(selectedPosition != position ? true
						: false);
				// Example: with 3 selected, tapping 3 sets -1 and tapping 5 sets 5.
				// notifyDataSetChanged then rebinds the visible items so the old badge is hidden.
				selectedPosition = selectedPosition != position ? position : -1;
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		return styleMode ? AvatarUtils.getAvatarResCount(context) : AvatarUtils
				.getAvatarColorCount();
	}

	@Override
	public Object getItem(int position) {
		return getItemValue(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused when one is given; binding runs in both cases.
		if (null == convertView) {
			convertView = createItemView(parent);
		}
		bindItemView(convertView, position);
		return convertView;
	}

	class ItemHolder {

		ImageView styleView;
		View colorView;
		TextView colorText;

		cn.norvavio.work.base.view.badge.BadgeView badge;

		public ItemHolder(View view) {
			if (null != view) {
				styleView = (ImageView) view
						.findViewById(R.id.echat_avatar_picker_style_item);
				colorView = view
						.findViewById(R.id.echat_avatar_picker_color_item);

				colorText = (TextView) view
						.findViewById(R.id.echat_avatar_picker_color);

			}
		}

		/**
		 * The badge is created on the first call and attached to the style image or the color
		 * view, depending on mode. Later calls only toggle its visibility.
		 */
		public void setBadgeVisible(boolean visible) {
			if (badge == null) {
				badge = new cn.norvavio.work.base.view.badge.BadgeView(context);
				badge.setText("");
				badge.setBackgroundDrawable(badge.getResources().getDrawable(
						R.drawable.echat_builtin_avatar_selected));
				badge.setGravity(Gravity.RIGHT | Gravity.TOP);
				badge.setTargetView(styleMode ? styleView : colorView);
			}
			if (visible) {
				badge.setVisibility(View.VISIBLE);
			} else {
				badge.setVisibility(View.GONE);
			}
		}
	}

}
