/*
 * Shows selectable teams with a name, a Glide-loaded logo and a SmoothCheckBox; tapping either the
 * checkbox or the whole row toggles the team. toggleSelection flips the flag on the adapter's own
 * SelectableTeam and on the checkbox. It also sets the flag on every entry with the same id in the
 * static ViewTeamListActivity.allTeams list, so a selection made here is seen through that shared
 * list too. getView restores the checkbox from the team's state on each bind.
 */
package com.dorvatec.footballfan.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.ViewTeamListActivity;
import com.dorvatec.footballfan.model.SelectableTeam;
import com.dorvatec.footballfan.views.SmoothCheckBox;

import java.util.ArrayList;

public class TeamSelectAdapter extends BaseAdapter {

    public static final String TAG = "al";
    /**
     * The caller's list is held by reference, so checked flags set here are visible to its owner.
     */
    public ArrayList<SelectableTeam> teams;
    int layoutResId;
    private Activity activity;

    public TeamSelectAdapter(Activity activity, int layoutResId, ArrayList<SelectableTeam> teams) {
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.teams = teams;
    }

    /**
     * For example, tapping an unchecked team with id 7 sets checked on this entry, ticks the
     * checkbox and sets checked on each allTeams entry whose id is 7; a second tap clears all
     * three.
     */
    private void toggleSelection(int position, TeamSelectViewHolder holder) {
        if (teams.get(position).checked) {

            int teamId = teams.get(position).getId();

            // Every entry with a matching id is updated, not only the first, so duplicate ids in
            // allTeams all change together.
            for (int i = 0; i < ViewTeamListActivity.allTeams.size(); i++) {
                if (ViewTeamListActivity.allTeams.get(i).getId() == teamId)
                    ViewTeamListActivity.allTeams.get(i).setChecked(false);
            }

            teams.get(position).setChecked(false);
            holder.checkBox.setChecked(false);

        } else {

            teams.get(position).setChecked(true);
            holder.checkBox.setChecked(true);
            int teamId = teams.get(position).getId();

            for (int i = 0; i < ViewTeamListActivity.allTeams.size(); i++) {
                if (ViewTeamListActivity.allTeams.get(i).getId() == teamId)
                    ViewTeamListActivity.allTeams.get(i).setChecked(true);
            }
        }
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public Object getItem(int position) {
        return teams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeamSelectViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the layout params on the row's XML root are not
            // applied.
            convertView = inflater.inflate(layoutResId, null);
            holder = new TeamSelectViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (TeamSelectViewHolder) convertView.getTag();
        }
        SelectableTeam team = teams.get(position);

        holder.title.setText(team.getName());
        com.bumptech.glide.Glide.with(activity).load(team.getLogo()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.logo);
        // The tick is restored from the model on each bind, so a recycled row shows its current
        // team's state rather than the previous one's.
        holder.checkBox.setChecked(team.isChecked());

        // Both listeners are replaced on every bind, capturing this position and holder, so a
        // recycled row toggles the team it now shows.
        final TeamSelectViewHolder clickHolder = holder;
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(position, clickHolder);
            }
        });
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(position, clickHolder);
            }
        });
        return convertView;
    }

    /**
     * Standard ViewHolder pattern. Caches view lookups.
     */
    static class TeamSelectViewHolder {
        TextView title;
        ImageView logo;
        RelativeLayout row;
        SmoothCheckBox checkBox;

        /**
         * Each inflated row looks up its four child views once here; the layout passed to the
         * adapter must contain these ids with matching view types, or the casts fail.
         */
        public TeamSelectViewHolder(View convertView) {
            this.title = (TextView) convertView.findViewById(R.id.android_gridview_text);
            this.logo = (ImageView) convertView.findViewById(R.id.android_gridview_image);
            this.checkBox = (SmoothCheckBox) convertView
                    .findViewById(R.id.custom_adapter_add_checkbox);
            this.row = (RelativeLayout) convertView.findViewById(R.id.grid_rel);
        }
    }
}
