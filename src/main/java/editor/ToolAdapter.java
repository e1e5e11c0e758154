/*
 * Shows a fixed list of three editing tools as RecyclerView rows, each with a label and an icon,
 * and passes the tapped row's EditTool to a listener given at construction. The constructor fills
 * the item list. onCreateViewHolder inflates a row and wires its click handler, and
 * onBindViewHolder fills in the label, icon and selected state. When selection is enabled, a tap
 * stores the row's position and rebinds every row so that only that row shows as selected.
 */
package editor;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vuluo.photomotion.R;

import java.util.ArrayList;
import java.util.List;

public class ToolAdapter extends RecyclerView.Adapter {

    /**
     * Items are added in this order, so position 0 is ALPHA, 1 is COLOR and 2 is MASK;
     * selectedPosition relies on this order to point at the right row.
     */
    public ToolAdapter(OnToolSelectedListener listener) {
        this.listener = listener;
        items.add(new ToolItem("Opacity", R.drawable.tool_btn_brightness, EditTool.ALPHA));
        items.add(new ToolItem("Color", R.drawable.take_btn_filter, EditTool.COLOR));
        items.add(new ToolItem("Mask", R.drawable.tool_btn_tiltshift, EditTool.MASK));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createToolViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ToolViewHolder instances.
        bindItem((ToolViewHolder)holder, position);
    }

    public ToolViewHolder createToolViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_editing_tools, parent, false);
        return new ToolViewHolder(view);
    }

    public void bindItem(ToolViewHolder holder, int position) {
        ToolItem item = items.get(position);
        holder.label.setText(item.title);
        holder.icon.setImageResource(item.iconRes);
        // A selectable adapter marks the last chosen tool's row as selected.
        holder.itemView.setSelected(selectable && position == selectedPosition);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        // Rebinding every row makes the selected highlight appear or disappear at once; the stored
        // selectedPosition is kept either way.
        notifyDataSetChanged();
    }


    class ToolViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        ToolViewHolder(View view) {
            super(view);
            icon = (ImageView)view.findViewById(R.id.imgToolIcon);
            label = (TextView)view.findViewById(R.id.txtTool);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (selectable) {
                        selectedPosition = position;
                        // A full rebind both clears the previously selected row and marks the new
                        // one.
                        notifyDataSetChanged();
                    }
                    // The listener fires on every tap, whether or not selection is enabled.
                    listener.onToolSelected(items.get(position).type);
                }
            });
        }
    }

    private List<ToolItem> items = new ArrayList<>();
    private OnToolSelectedListener listener;
    private boolean selectable = false;
    /**
     * Starts at NO_POSITION, so no row is selected until the first tap.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    class ToolItem {
        private String title;
        private int iconRes;
        private EditTool type;

        ToolItem(String title, int iconRes, EditTool type) {
            this.title = title;
            this.iconRes = iconRes;
            this.type = type;
        }
    }

    public interface OnToolSelectedListener {
        public void onToolSelected(EditTool tool);
    }
}
