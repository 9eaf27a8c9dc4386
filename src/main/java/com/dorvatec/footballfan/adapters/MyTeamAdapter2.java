/*
 * Shows the user's candidate teams in a grid, each with its name and a logo Glide loads from the
 * item's code, and marks the ones the user has already picked. getView reuses rows through a
 * MyTeamViewHolder kept in the row tag. On each bind it checks the primary team and three
 * followed-team slots in AppPreferences. It resolves each set slot to a team through
 * DatabaseHelper and flags the item when the ids match.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.database.DatabaseHelper;
import com.dorvatec.footballfan.emojinew.EmojiTextView;
import com.dorvatec.footballfan.model.TeamItem;
import com.dorvatec.footballfan.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class MyTeamAdapter2 extends BaseAdapter {

    private Context context;

    /**
     * The caller's list is kept by reference, so the selected flags set in getView are visible on
     * the caller's TeamItem objects.
     */
    List<TeamItem> teams = new ArrayList<>();


    public MyTeamAdapter2(Context context, List<TeamItem> objects) {

        this.context = context;

        teams = objects;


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
        return position;
    }



    @Override
    public View getView(int position, View row, ViewGroup parent) {

        MyTeamViewHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.myteam_list_item, null);

            holder = new MyTeamViewHolder();
            holder.nameView = (EmojiTextView) row.findViewById(R.id.android_gridview_text);
            holder.imageView = (ImageView) row.findViewById(R.id.android_gridview_image);
            row.setTag(holder);
        } else {
            holder = (MyTeamViewHolder) row.getTag();
        }

        TeamItem imageItem = teams.get(position);


        holder.nameView.setText(teams.get(position).getName());
        // The code field is used as Glide's load model, so it has to hold an image location Glide
        // can resolve.
        Glide.with(context).load(teams.get(position).getCode()).into(holder.imageView);
        // mark the item as selected when it is the primary or one of the followed teams
        if (AppPreferences.isPrimaryTeam(context))
        {

            // Only the first team returned for the stored preference value is compared, and up to
            // four database queries run per bind.
            TeamItem tempTeam = DatabaseHelper.getInstance(context).getMyTeams(AppPreferences.getPrimaryTeam(context)).get(0);
            if(tempTeam.getId() == teams.get(position).getId())
            {
                // This method only ever sets the flag to true, so an item stays flagged once it
                // has matched a chosen team.
                imageItem.selected = true;
            }
        }
        if (AppPreferences.isFollowed1Team(context))
        {

            TeamItem tempTeam = DatabaseHelper.getInstance(context).getMyTeams(AppPreferences.getFollowed1Team(context)).get(0);
            if(tempTeam.getId() == teams.get(position).getId())
            {
                imageItem.selected = true;
            }
        }
        if (AppPreferences.isFollowed2Team(context))
        {

            TeamItem tempTeam = DatabaseHelper.getInstance(context).getMyTeams(AppPreferences.getFollowed2Team(context)).get(0);
            if(tempTeam.getId() == teams.get(position).getId())
            {
                imageItem.selected = true;
            }
        }
        if (AppPreferences.isFollowed3Team(context))
        {

            TeamItem tempTeam = DatabaseHelper.getInstance(context).getMyTeams(AppPreferences.getFollowed3Team(context)).get(0);
            if(tempTeam.getId() == teams.get(position).getId())
            {
                imageItem.selected = true;
            }
        }

        return row;
    }

   public class MyTeamViewHolder {
        EmojiTextView nameView;
        ImageView imageView;


    }

}
