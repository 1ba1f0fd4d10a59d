/*
 * Bottom sheet for sharing a file: a spinner picks the link's access level and a three-column grid
 * lists apps that accept the share text. show builds the privilege list for the share type, loads
 * the app targets and preselects the entry matching the file's current share scope and permission.
 * Picking another entry asks the file's ShareHandler to create a share with the mapped scope pair;
 * code 5 instead installs a callback that dismisses the dialog and shows a toast. Tapping an app
 * sends the text straight to that activity and dismisses the dialog.
 */
package cn.norvavio.cloud.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.helper.ShareHelper;
import cn.norvavio.cloud.vfs.IFileComponent;
import cn.norvavio.cloud.vfs.ShareHandler;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareDialog extends BottomSheetDialog {
    private Spinner privilegeSpinner;
    private RecyclerView targetList;
    private AppTargetAdapter targetAdapter;
    /**
     * True from show until the first share result arrives, so the result of the call made for the
     * preselected entry produces no toast.
     */
    private boolean suppressNextSelection;
    /**
     * Rebuilt on each show; a position in this list is the spinner position.
     */
    private List<PrivilegeItem> privileges = new ArrayList<>(6);

    public ShareDialog(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflated without a parent; setContentView attaches the root.
        View rootView = this.getLayoutInflater().inflate(R.layout.cloud_file_share_dialog, (ViewGroup) null);
        setCanceledOnTouchOutside(true);
        this.privilegeSpinner = (Spinner) rootView.findViewById(R.id.cloud_file_spinner);
        this.targetList = (RecyclerView) rootView.findViewById(R.id.CloudRecyclerView);
        this.targetList.setHasFixedSize(true);
        GridLayoutManager layout = new GridLayoutManager(getContext(), 3);
        targetList.setLayoutManager(layout);
        this.targetAdapter = new AppTargetAdapter();
        targetList.setAdapter(this.targetAdapter);
        targetList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        setContentView(rootView);
    }

    /**
     * Share type 8 gets four entries with codes 0, 6, 3 and 5; any other type gets five, with
     * codes 0, 1, 3, 4 and 5. Code 5 closes the link, and each other code maps to a scope pair
     * through toScopePair.
     */
    private void loadPrivileges(int shareType) {
        privileges.clear();
        boolean isCloudLink = 8 == shareType;
        if (isCloudLink) {
            this.privileges.add(new PrivilegeItem(0, R.string.cloud_file_read_comp_privilege));
            this.privileges.add(new PrivilegeItem(6, R.string.cloud_file_read_group_privilege));
            this.privileges.add(new PrivilegeItem(3, R.string.cloud_file_read_any_privilege));
            this.privileges.add(new PrivilegeItem(5, R.string.cloud_file_close_link));
        } else {
            this.privileges.add(new PrivilegeItem(0, R.string.cloud_file_read_company_privilege));
            this.privileges.add(new PrivilegeItem(1, R.string.cloud_file_write_company_privilege));
            this.privileges.add(new PrivilegeItem(3, R.string.cloud_file_read_anyone_privilege));
            this.privileges.add(new PrivilegeItem(4, R.string.cloud_file_write_anyone_privilege));
            this.privileges.add(new PrivilegeItem(5, R.string.cloud_file_close_link));
        }
    }

    /**
     * Linear search by code. An absent code selects index 0, for example code 4 under share type
     * 8, which has no code 4 entry.
     */
    public int indexOfPrivilege(int privilege) {
        for (int i = 0; i < this.privileges.size(); i++) {
            if (this.privileges.get(i).code == privilege) return i;
        }
        return 0;
    }


    public void show(final IFileComponent fileComponent, int shareType, String shareText) {
        // The list must be loaded before indexOfPrivilege reads it and before the spinner adapter
        // wraps it.
        loadPrivileges(shareType);
        targetAdapter.configure(fileComponent, shareType, shareText);
        final ShareHandler shareHandler = fileComponent.getShareComponent();
        // The current scope and permission come from the file's share handler; for example,
        // company/read maps to code 0 and so to index 0.
        int i = this.indexOfPrivilege(toPrivilegeCode(shareHandler.getShareCode(), shareHandler.getShareUrl()));
        this.privilegeSpinner.setAdapter(new ArrayAdapter<PrivilegeItem>(getContext(), android.R.layout.simple_spinner_dropdown_item, privileges));
        // the selection must be set after the adapter, which resets it
        this.privilegeSpinner.setSelection(i);
        // Set before the listener is attached, because the spinner reports the preselected item
        // once it lays out.
        this.suppressNextSelection = true;
        this.privilegeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PrivilegeItem item = privileges.get(position);
                if (item == null) return;
                if (item.code == 5) {
                    shareHandler.setShareResultCallback(new ShareHandler.ShareResultCallback() {
                        @Override
                        public void onShareResult(boolean success, String result) {
                            ShareDialog.this.dismiss();
                            ToastUtil.showToastRes(ShareDialog.this.getContext(), success ?
                                    R.string.cloud_file_share_link_close : R.string.cloud_file_share_link_error);
                        }
                    });
                } else {
                    Pair scope = toScopePair(item.code);
                    shareHandler.createShare((String) scope.first, (String) scope.second, new ShareHandler.ShareResultCallback() {
                        @Override
                        public void onShareResult(boolean success, String result) {
                            // The first result after show clears the flag silently; each later
                            // result shows a toast for a changed or failed link.
                            if (suppressNextSelection) suppressNextSelection = false;
                            else
                                ToastUtil.showToastRes(ShareDialog.this.getContext(), success ?
                                        R.string.cloud_file_share_link_change : R.string.cloud_file_share_link_error);
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Maps a scope and permission back to a privilege code, ignoring case, as the inverse of
     * toScopePair: anyone/write gives 4, anyone/read 3, company/write 1, company/read 0 and
     * group/read 6. Any other pair, including nulls, gives 0.
     */
    private static int toPrivilegeCode(String share, String permission) {
        int code = 1;
        if (SHARE_SCOPES[0].equalsIgnoreCase(share) && PERMISSION_LEVELS[0].equalsIgnoreCase(permission)) {
            code = 4;
        } else if (SHARE_SCOPES[0].equalsIgnoreCase(share) && PERMISSION_LEVELS[1].equalsIgnoreCase(permission)) {
            code = 3;
        } else if (SHARE_SCOPES[1].equalsIgnoreCase(share) && PERMISSION_LEVELS[0].equalsIgnoreCase(permission)) {
            code = 1;
        } else if (SHARE_SCOPES[1].equalsIgnoreCase(share) && PERMISSION_LEVELS[1].equalsIgnoreCase(permission)) {
            code = 0;
        } else if (SHARE_SCOPES[2].equalsIgnoreCase(share) && PERMISSION_LEVELS[1].equalsIgnoreCase(permission)) {
            code = 6;
        } else {
            code = 0;
        }
        return code;
    }

    /**
     * Starts from company/read, which is also the result for code 5 or any unknown code; each if
     * then overrides the pair for its own code, so 6 gives group/read.
     */
    private static Pair<String, String> toScopePair(int privilegeCode) {
        Pair scope = new Pair<>(SHARE_SCOPES[1], PERMISSION_LEVELS[1]);
        if (privilegeCode == 4) {
            scope = Pair.create(SHARE_SCOPES[0], PERMISSION_LEVELS[0]);
        }

        if (privilegeCode == 3) {
            scope = Pair.create(SHARE_SCOPES[0], PERMISSION_LEVELS[1]);
        }

        if (privilegeCode == 1) {
            scope = Pair.create(SHARE_SCOPES[1], PERMISSION_LEVELS[0]);
        }

        if (privilegeCode == 0) {
            scope = Pair.create(SHARE_SCOPES[1], PERMISSION_LEVELS[1]);
        }

        if (privilegeCode == 6) {
            scope = Pair.create(SHARE_SCOPES[2], PERMISSION_LEVELS[1]);
        }
        return scope;
    }

    /**
     * The indexes are fixed: scope 0 is anyone, 1 company and 2 group; permission 0 is write and 1
     * read. Both mapping methods depend on this order.
     */
    private static String[] SHARE_SCOPES = new String[]{"anyone", "company", "group"};
    private static String[] PERMISSION_LEVELS = new String[]{"write", "read"};

    /**
     * Grid adapter of share targets. configure must run before there is anything to show; until
     * then getItemCount reports 0.
     */
    class AppTargetAdapter extends RecyclerView.Adapter<AppTargetAdapter.AppViewHolder> {
        private IFileComponent fileComponent;
        private List<ShareTarget> shareTargets;
        private PackageManager packageManager;
        private int linkType;
        private String shareText;

        private void bindTarget(AppViewHolder viewHolder, int itemPosition) {
            ShareTarget target = this.shareTargets.get(itemPosition);
            viewHolder.label.setText(target.loadLabel(this.packageManager));
            viewHolder.icon.setImageDrawable(target.loadIcon(this.packageManager));
        }

        /**
         * Queries the apps that can handle the share intent, sorts them ascending by sort order
         * and refreshes the grid.
         */
        private void loadTargets() {
            Intent shareIntent = ShareHelper.createShareIntent(shareText, getContext());
            this.shareTargets = ShareHelper.findShareTargets(shareIntent, getContext());
            Collections.sort(this.shareTargets, new Comparator<ShareTarget>() {
                public int compareTargets(ShareTarget a, ShareTarget b) {
                    // Subtraction gives ascending order: sort orders 2 and 5 compare as -3, so 2
                    // comes first.
                    return a.getSortOrder() - b.getSortOrder();
                }

                @Override
                public int compare(ShareTarget a, ShareTarget b) {
                    return compareTargets(a, b);
                }
            });
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return shareTargets == null ? 0 : this.shareTargets.size();
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(AppViewHolder viewHolder, int itemPosition) {
            bindTarget(viewHolder, itemPosition);
        }

        /**
         * Takes the package manager from the dialog context for loading labels and icons, then
         * reloads the targets; show calls this each time.
         */
        public void configure(IFileComponent component, int shareType, String shareData) {
            this.linkType = shareType;
            this.fileComponent = component;
            this.shareText = shareData;
            packageManager = getContext().getPackageManager();
            loadTargets();
        }

        public AppViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.cloud_file_share_item, parent, false);
            return new AppViewHolder(itemView);
        }

        class AppViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView label;

            public AppViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.cloud_share_icon);
                label = (TextView) itemView.findViewById(R.id.cloud_share_name);
                icon.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onDebouncedClick(View v) {
                        onIconClicked(v);
                    }
                });
            }

            /**
             * An adapter position of -1 (NO_POSITION) means the holder is not bound to an item, so
             * the tap is ignored. Otherwise a fresh intent is aimed at the chosen package and
             * activity, started, and the dialog is dismissed.
             */
            private void onIconClicked(View v) {
                int position = this.getAdapterPosition();
                if (-1 != position) {
                    ShareTarget shareTarget = shareTargets.get(position);
                    Intent shareIntent = ShareHelper.createShareIntent(shareText, getContext());
                    shareIntent.setClassName(shareTarget.getPackageName(), shareTarget.getActivityName());
                    getContext().startActivity(shareIntent);
                    dismiss();
                }
            }
        }
    }

    /**
     * Spinner row for one privilege code. ArrayAdapter displays its toString, which resolves the
     * label resource through the dialog's context.
     */
    class PrivilegeItem {
        public int code;
        public int labelRes;

        public PrivilegeItem(int privilege, int label) {
            this.code = privilege;
            this.labelRes = label;
        }

        @Override
        public String toString() {
            return getContext().getString(this.labelRes);
        }

    }

}
