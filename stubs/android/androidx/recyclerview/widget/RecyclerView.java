// Stand-in for androidx RecyclerView, which no registry here serves: a vertical list that creates and binds
// one view holder per item on setAdapter and on notifyDataSetChanged. Only the members the app calls.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(Adapter adapter) {
        adapter.recyclerView = this;
        adapter.notifyDataSetChanged();
    }

    public abstract static class Adapter {
        private RecyclerView recyclerView;

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView == null) {
                return;
            }
            recyclerView.removeAllViews();
            for (int position = 0; position < getItemCount(); position++) {
                ViewHolder holder = onCreateViewHolder(recyclerView, 0);
                onBindViewHolder(holder, position);
                recyclerView.addView(holder.itemView);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
