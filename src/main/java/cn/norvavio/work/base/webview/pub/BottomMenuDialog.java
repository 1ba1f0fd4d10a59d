/*
 * Shows a bottom sheet holding a vertical list of menu rows built from label/id pairs. The first
 * value of each pair is the row text, and the second is handed to the registered
 * OnMenuClickListener when that row is tapped. The constructor installs a RecyclerView with a
 * MenuAdapter and a DividerDecoration as the sheet's content, so the list is fixed at
 * construction, while the listener can be set any time before a tap. The dialog does not dismiss
 * itself, so callers dismiss it from their listener.
 */
package cn.norvavio.work.base.webview.pub;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;

import java.util.List;

public final class BottomMenuDialog extends BottomSheetDialog {
    private RecyclerView recyclerView;
    /**
     * The same list reference the adapter reads; the dialog makes no copy of it.
     */
    private List<Pair<String, String>> items;
    /**
     * Null until setOnMenuClickListener is called, and taps made before then are ignored.
     */
    private BottomMenuDialog.OnMenuClickListener listener;

    public BottomMenuDialog(Context context, List<Pair<String, String>> items) {
        super(context);
        this.items = items;
        this.recyclerView = new RecyclerView(context);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addItemDecoration(new DividerDecoration(context));
        this.recyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(new MenuAdapter(items));
        this.setContentView(this.recyclerView);
    }

    public void setOnMenuClickListener(BottomMenuDialog.OnMenuClickListener listener) {
        this.listener = listener;
    }

    class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
        private List<Pair<String, String>> items;

        public MenuAdapter(List<Pair<String, String>> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // A null list gives an empty menu instead of a crash.
            return null == this.items?0:this.items.size();
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            this.bindItem(holder, position);
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.inflateViewHolder(parent, viewType);
        }

        public void bindItem(MenuViewHolder holder, int position) {
            Pair<String, String> item = this.items.get(position);
            // A null pair leaves the row's label text as it was.
            if(null != item) {
                holder.label.setText(item.first);
            }

        }

        public MenuViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches each row itself.
            View rowView = LayoutInflater.from(BottomMenuDialog.this.getContext()).inflate(R.layout.bottom_menu_item, parent, false);
            return new MenuViewHolder(rowView);
        }

        class MenuViewHolder extends RecyclerView.ViewHolder {
            TextView label;

            public MenuViewHolder(View itemView) {
                super(itemView);
                this.label = (TextView)itemView.findViewById(R.id.menu_item_text);
                this.label.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onDebouncedClick(View view) {
                        // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the row
                        // is being removed or adapter changes are pending, so such taps are
                        // dropped.
                        int index = MenuViewHolder.this.getAdapterPosition();
                        if(-1 != index && BottomMenuDialog.this.listener != null) {
                            // Passes the pair's second value, the id, not the visible label.
                            BottomMenuDialog.this.listener.onMenuClick((String)((Pair)MenuAdapter.this.items.get(index)).second);
                        }

                    }
                });
            }
        }
    }

    /**
     * Receives the id half of the tapped label/id pair.
     */
    public interface OnMenuClickListener {
        void onMenuClick(String menuId);
    }
}
