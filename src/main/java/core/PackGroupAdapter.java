/*
 * Backs an ExpandableListView with a list of PackGroup objects: each group row shows the group's
 * name, and each child row shows a pack's name and description. Positions index straight into the
 * group list and each group's items, and the list is read as it is, so changes to it show after
 * the view refreshes.
 */
package core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each pack group with its packs below it: the pack's name and its description.
 */
public class PackGroupAdapter extends BaseExpandableListAdapter
{
    private final Context context;
    private final List<PackGroup> groups;

    public PackGroupAdapter(Context context, ExpandableListView listView, List<PackGroup> groups)
    {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() { return groups.size(); }

    @Override
    public int getChildrenCount(int groupPosition) { return groups.get(groupPosition).items.size(); }

    @Override
    public Object getGroup(int groupPosition) { return groups.get(groupPosition); }

    @Override
    public Object getChild(int groupPosition, int childPosition) { return groups.get(groupPosition).items.get(childPosition); }

    /**
     * With hasStableIds true these ids must stay the same for the same group; they come straight
     * from the database id.
     */
    @Override
    public long getGroupId(int groupPosition) { return groups.get(groupPosition).id; }

    /**
     * ExpandableListView combines this with the group id, so a pack id only needs to be unique
     * within its group.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) { return groups.get(groupPosition).items.get(childPosition).id; }

    @Override
    public boolean hasStableIds() { return true; }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) { return true; }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // A recycled row view is reused as it is and only its text is replaced.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(groups.get(groupPosition).name);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        // Child rows use the platform's two-line layout: text1 holds the name and text2 the
        // description.
        PackGroup.PackItem item = groups.get(groupPosition).items.get(childPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.description);
        return convertView;
    }
}
