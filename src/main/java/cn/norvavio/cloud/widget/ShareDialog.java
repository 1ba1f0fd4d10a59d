/*
 * Bottom sheet that lists apps able to receive a shared file in a three-column grid and launches
 * the one tapped. setShareFile passes the file and its local path to ShareAdapter, which builds a
 * share intent through ShareHelper, gets the matching targets, sorts them by sort order and
 * refreshes the grid. A tap on an icon builds the same intent again, aims it at that target's
 * activity, starts it and dismisses the sheet. The grid stays empty until setShareFile is called.
 */
package cn.norvavio.cloud.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.dialog.ShareTarget;
import cn.norvavio.cloud.helper.ShareHelper;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareDialog extends BottomSheetDialog {

    private RecyclerView recyclerView;
    private ShareAdapter adapter;
    private Spinner spinner;

    public ShareDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View contentView = getLayoutInflater()
                .inflate(R.layout.cloud_file_share_dialog, null);
        setCanceledOnTouchOutside(true);

        spinner = (Spinner) contentView.findViewById(R.id.cloud_file_spinner);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.CloudRecyclerView);
        // Item changes do not change the RecyclerView's own size, so it can skip measuring itself
        // again.
        recyclerView.setHasFixedSize(true);
        GridLayoutManager lm = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(lm);
        adapter = new ShareAdapter();
        recyclerView.setAdapter(adapter);
        // Turns off the overscroll glow at the edges of the grid.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        setContentView(contentView);
    }

    public void setShareFile(FileInfo file, String filePath) {
        adapter.setFile(file, filePath);
    }

    class ShareAdapter extends RecyclerView.Adapter {

        private FileInfo shareFile;
        private String shareFilePath;
        private List<ShareTarget> targets;
        private PackageManager packageManager;

        /**
         * The package manager is captured before loadTargets so fillItem can load labels and
         * icons; each call reloads the target list.
         */
        public void setFile(FileInfo file, String shareFilePath) {
            this.shareFile = file;
            this.shareFilePath = shareFilePath;
            this.packageManager = getContext().getPackageManager();
            loadTargets();
        }

        public ShareItemHolder createItem(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext())
                    .inflate(R.layout.cloud_file_share_item, parent, false);
            return new ShareItemHolder(itemView);
        }

        /**
         * Targets are sorted by ascending getSortOrder. Example: orders 2, 0, 5 end up as 0, 2, 5;
         * Collections.sort is stable, so equal orders keep the order the helper returned.
         */
        private void loadTargets() {
            Intent intent = ShareHelper.createShareIntent(shareFilePath, getContext());
            targets = ShareHelper.findShareTargets(intent, getContext());
            // A raw Comparator, so compare receives Objects and casts them to ShareTarget before
            // comparing.
            Collections.sort(targets, new Comparator() {
                public int compareTargets(ShareTarget target1,
                        ShareTarget target2) {
                    return target1.getSortOrder() - target2.getSortOrder();
                }

                @Override
                public int compare(Object object1, Object object2) {
                    return compareTargets((ShareTarget) object1, (ShareTarget) object2);
                }
            });
            notifyDataSetChanged();
        }

        /**
         * Label and icon are loaded from the package manager on each bind, not cached.
         */
        private void fillItem(ShareItemHolder holder, int position) {
            ShareTarget target = targets.get(position);
            holder.nameView.setText(target.loadLabel(packageManager));
            holder.iconView.setImageDrawable(target.loadIcon(packageManager));
        }

        @Override
        public int getItemCount() {
            return targets == null ? 0 : targets.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindItem((ShareAdapter.ShareItemHolder) holder, position);
        }

        public void onBindItem(ShareItemHolder holder, int position) {
            fillItem(holder, position);
        }

        class ShareItemHolder extends RecyclerView.ViewHolder {

            ImageView iconView;
            TextView nameView;

            public ShareItemHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.cloud_share_icon);
                nameView = (TextView) itemView.findViewById(R.id.cloud_share_name);
                // Only the icon answers taps; the name text does not.
                iconView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onDebouncedClick(View v) {
                        onShareClick(v);
                    }
                });
            }

            private void onShareClick(View share) {
                // NO_POSITION means the holder is no longer bound to an adapter position, for
                // example during removal or before layout, so the tap is ignored.
                int pos = getAdapterPosition();
                if (RecyclerView.NO_POSITION != pos) {
                    ShareTarget item = targets.get(pos);
                    Intent intent = ShareHelper.createShareIntent(shareFilePath, getContext());
                    // Naming the target's package and activity makes the intent explicit, so the
                    // chosen app opens directly.
                    intent.setClassName(item.getPackageName(), item.getActivityName());
                    getContext().startActivity(intent);
                    ShareDialog.this.dismiss();
                }
            }

        }
    }

}
