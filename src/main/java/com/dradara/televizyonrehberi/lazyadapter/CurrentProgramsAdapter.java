package com.dradara.televizyonrehberi.lazyadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradara.televizyonrehberi.R;
import com.dradara.televizyonrehberi.entity.Program;
import com.dradara.televizyonrehberi.utils.DateUtil;
import com.dradara.televizyonrehberi.utils.Utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Rows show the channel emblem, program name, elapsed share of the program as progress, and
 * remaining minutes.
 */
public class CurrentProgramsAdapter extends BaseAdapter {

    private List<Program> programList;

    private Context context;

    public CurrentProgramsAdapter(Context context, List<Program> programList) {
        this.programList = programList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.programList.size();
    }

    @Override
    public Object getItem(int position) {
        return programList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // View items
        View rowView;
        ImageView imgCurrentChannelAmblem;
        TextView txtCurrentProgramName;
        ProgressBar pbCurrentProgram;
        TextView txtRemainingTime;

        if (convertView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.list_current_program_item, parent, false);

            // Initialize view items.
            imgCurrentChannelAmblem = rowView.findViewById(R.id.imgCurrentChannelAmblem);
            txtCurrentProgramName = rowView.findViewById(R.id.txtCurrentProgramName);
            pbCurrentProgram = rowView.findViewById(R.id.pbCurrentProgram);
            txtRemainingTime = rowView.findViewById(R.id.txtRemainingTime);

            ViewHolder viewHolder = new ViewHolder(imgCurrentChannelAmblem, txtCurrentProgramName,
                    pbCurrentProgram, txtRemainingTime);

            rowView.setTag(viewHolder);

        } else {

            // Get view items.
            rowView = convertView;

            ViewHolder holder = (ViewHolder) rowView.getTag();
            imgCurrentChannelAmblem = holder.imgCurrentChannelAmblem;
            txtCurrentProgramName = holder.txtCurrentProgramName;
            pbCurrentProgram = holder.pbCurrentProgram;
            txtRemainingTime = holder.txtRemainingTime;

        }

        // Set fields of items.
        imgCurrentChannelAmblem.setImageResource(Utilities.getChannelAmblemByID(programList.get(position).getChannel().getId(),true, context));
        txtCurrentProgramName.setText(programList.get(position).getName());

        // Progress is the elapsed part of the program's total time.
        int remainingTime = calculateRemainingTime(programList.get(position));
        int totaltime = calculateTotalTime(programList.get(position));

        // A program named "-" gets zero progress. Other rows get the elapsed percentage, e.g.
        // total 60 and remaining 15 give 75.
        pbCurrentProgram.setProgress(programList.get(position).getName().equals("-") ? 0 : findPercentage(remainingTime, totaltime));
        // Remaining minutes are shown as computed, so they are negative once the end time has
        // passed.
        txtRemainingTime.setText(context.getResources().getString(R.string.remaining_time, remainingTime));

        return rowView;
    }

    public List<Program> getProgramList() {
        return programList;
    }

    public void setProgramList(List<Program> programList) {
        this.programList = programList;
    }

    /**
     * This function calculates the remaining time of the program.
     *
     * @param program Program.
     * @return Remaining time in int.
     */
    public int calculateRemainingTime(Program program) {
        // Returns 0 only when both hours are null. Otherwise getEndHour must be an "HH:mm" string.
        if (program.getStartHour() == null &&
                program.getEndHour() == null) {
            return 0;
        }

        Date d1;
        // Without an explicit end date, the end is taken on the program's start date. A copy is
        // changed, not the program's own date.
        if (program.getEndDate() == null) {
            d1 = new Date(program.getDate().getTime());
        } else {
            d1 = new Date(program.getEndDate().getTime());
        }

        // Get the system date and fix if there is a time zone difference.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT" + DateUtil.getTurkishGMT()));
        // Both the Calendar zone and the Joda zone are built from the same DateUtil value, so now
        // is read in that offset.
        DateTime diffP = new DateTime(now.getTime(), DateTimeZone.forID(DateUtil.getTurkishGMT()));

        // Change date hour and minute of the program.
        d1.setHours(Integer.parseInt(program.getEndHour().split(":")[0]));
        // "21:30" sets hour 21 and minute 30. Seconds and milliseconds keep whatever the Date
        // already held.
        d1.setMinutes(Integer.parseInt(program.getEndHour().split(":")[1]));

        // Fix difference.
        // Get program end date diff.
        DateTime diffP1 = new DateTime(d1, DateTimeZone.forID(DateUtil.getTurkishGMT()));
        // d1 was set in the device zone. This shifts it by the device offset minus the Turkish
        // offset, e.g. device UTC+1 (offset -60) and a Turkish value of 180 gives 60 - 180 = -120
        // minutes.
        diffP1 = diffP1.plusMinutes((d1.getTimezoneOffset() * -1 - DateUtil.getTurkishGMTInMinutes()));

        // Get the difference between current date and program end date.
        int diff = (int) ((diffP1.getMillis() - diffP.getMillis()) / 60000);

        // Whole minutes, truncated toward zero.
        return diff;
    }

    /**
     * This function calculates total time of the program in minutes.
     *
     * @param program Program.
     * @return Total time of the program in minutes.
     */
    public int calculateTotalTime(Program program) {
        // Returns 1, not 0, so findPercentage never divides by zero for rows without hours.
        if (program.getStartHour() == null &&
                program.getEndHour() == null) {
            return 1;
        }

        // Copies, so the start and end hours are set on two separate dates and the program's own
        // dates stay as they are.
        Date d1, d2;
        if (program.getEndDate() == null) {
            d1 = new Date(program.getDate().getTime());
        } else {
            d1 = new Date(program.getEndDate().getTime());
        }
        // The start always uses getDate() while the end may use getEndDate(), so a program past
        // midnight spans two dates.
        d2 = new Date(program.getDate().getTime());

        // Change date hour and minute of the start program and end date.
        d2.setHours(Integer.parseInt(program.getStartHour().split(":")[0]));
        d2.setMinutes(Integer.parseInt(program.getStartHour().split(":")[1]));

        d1.setHours(Integer.parseInt(program.getEndHour().split(":")[0]));
        d1.setMinutes(Integer.parseInt(program.getEndHour().split(":")[1]));

        // Get the difference between start date and end date.
        long diff = (d1.getTime() - d2.getTime()) / 60000;

        // If return is 0, customize it to prevent division by zero.
        return diff != 0 ? (int) diff : 1;
    }

    /**
     * This method finds the percentage between two numbers.
     *
     * @param remainingTime Remaining time.
     * @param totalTime     Total time of the program.
     * @return Percentage between remaining time and totaltime.
     */
    public int findPercentage(int remainingTime, int totalTime) {
        // Integer percent of elapsed time: (60 - 15) * 100 / 60 = 75. Not clamped, so a negative
        // remaining time gives over 100. totalTime must be nonzero.
        return ((totalTime - remainingTime) * 100) / totalTime;
    }

    /**
     * This view holder class is used to hold the fields of the view.
     * This class should hold component type objects.
     *
     * When the view is recreated, we should reuse the component.
     * This is necessary when the user scrolls the list.
     */
    private static class ViewHolder {
        ImageView imgCurrentChannelAmblem;
        TextView txtCurrentProgramName;
        ProgressBar pbCurrentProgram;
        TextView txtRemainingTime;

        public ViewHolder(ImageView imgCurrentChannelAmblem, TextView txtCurrentProgramName,
                          ProgressBar pbCurrentProgram, TextView txtRemainingTime) {
            this.imgCurrentChannelAmblem = imgCurrentChannelAmblem;
            this.txtCurrentProgramName = txtCurrentProgramName;
            this.pbCurrentProgram = pbCurrentProgram;
            this.txtRemainingTime = txtRemainingTime;
        }
    }
}
