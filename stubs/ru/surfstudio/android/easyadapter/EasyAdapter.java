// Stands in for EasyAdapter's (ru.surfstudio.android.easyadapter) EasyAdapter: a RecyclerView adapter over an ItemList, diffed by item ids.
package ru.surfstudio.android.easyadapter;

import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import ru.surfstudio.android.easyadapter.item.BaseItem;

/** Java, so that Kotlin callers can use both isFirstInvisibleItemEnabled = x and setFirstInvisibleItemEnabled(x). */
public class EasyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View type of the empty, zero-height row put first while firstInvisibleItemEnabled is on. */
    private static final int INVISIBLE_ITEM_TYPE = -2;

    private List<BaseItem> items = new ArrayList<>();
    private boolean firstInvisibleItemEnabled = false;
    private boolean infiniteScroll = false;

    /** Replaces the rows (a copy: the caller may go on changing its list); only the changed rows are redrawn. */
    public void setItems(ItemList itemList) {
        final List<BaseItem> old = items;
        final List<BaseItem> fresh = new ArrayList<>(itemList);
        items = fresh;
        if (infiniteScroll) {
            notifyDataSetChanged();
            return;
        }
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override public int getOldListSize() { return old.size(); }
            @Override public int getNewListSize() { return fresh.size(); }
            @Override public boolean areItemsTheSame(int o, int n) {
                return old.get(o).getViewType() == fresh.get(n).getViewType()
                        && old.get(o).getItemId().equals(fresh.get(n).getItemId());
            }
            @Override public boolean areContentsTheSame(int o, int n) {
                return Objects.equals(old.get(o).getContent(), fresh.get(n).getContent());
            }
        }).dispatchUpdatesTo(new ListUpdateCallback() {
            private int at(int position) { return position + (firstInvisibleItemEnabled ? 1 : 0); }
            @Override public void onInserted(int position, int count) { notifyItemRangeInserted(at(position), count); }
            @Override public void onRemoved(int position, int count) { notifyItemRangeRemoved(at(position), count); }
            @Override public void onMoved(int from, int to) { notifyItemMoved(at(from), at(to)); }
            @Override public void onChanged(int position, int count, Object payload) { notifyItemRangeChanged(at(position), count, payload); }
        });
    }

    public boolean isFirstInvisibleItemEnabled() {
        return firstInvisibleItemEnabled;
    }

    public void setFirstInvisibleItemEnabled(boolean enabled) {
        if (enabled != firstInvisibleItemEnabled) {
            firstInvisibleItemEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    public boolean isInfiniteScroll() {
        return infiniteScroll;
    }

    /** Infinite scroll: the rows repeat without end. */
    public void setInfiniteScroll(boolean infinite) {
        if (infinite != infiniteScroll) {
            infiniteScroll = infinite;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        int count = items.size() + (firstInvisibleItemEnabled ? 1 : 0);
        return infiniteScroll && count > 0 ? Integer.MAX_VALUE : count;
    }

    /** The row at an adapter position, or null for the invisible first row. */
    private BaseItem itemAt(int position) {
        int count = items.size() + (firstInvisibleItemEnabled ? 1 : 0);
        int index = (infiniteScroll ? position % count : position) - (firstInvisibleItemEnabled ? 1 : 0);
        return index < 0 ? null : items.get(index);
    }

    @Override
    public int getItemViewType(int position) {
        BaseItem item = itemAt(position);
        return item == null ? INVISIBLE_ITEM_TYPE : item.getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == INVISIBLE_ITEM_TYPE) {
            View empty = new View(parent.getContext());
            empty.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            return new RecyclerView.ViewHolder(empty) { };
        }
        for (BaseItem item : items) {
            if (item.getViewType() == viewType) return item.createViewHolder(parent);
        }
        throw new IllegalStateException("No controller for view type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BaseItem item = itemAt(position);
        if (item != null) item.bind(holder);
    }
}
