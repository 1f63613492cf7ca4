/*
 * Shows one row per student with name and roll number. A row is green when the student's status is
 * "present" in any case, and red otherwise. The adapter keeps the list reference it is given, so
 * status changes made to those objects appear on the next bind. Rows are inflated from
 * adapter_plicker_student_list, and ViewHolder looks up their two text views once.
 */
package com.belbevo.plicker.plicker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbevo.plicker.R;
import com.belbevo.plicker.domains.tables.TeacherAttendance;

import java.util.ArrayList;

public class PlickerStudentListAdapter extends RecyclerView.Adapter {

    private ArrayList<TeacherAttendance.TeacherAttendanceData> students;
    private Context context;

    public PlickerStudentListAdapter(Context context, ArrayList<TeacherAttendance.TeacherAttendanceData> data) {
        this.context = context;
        students = data;
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createStudentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindStudent((ViewHolder) holder, position);
    }

    @NonNull
    public ViewHolder createStudentViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The context is replaced by the parent's at inflation time, and bindStudent uses it to
        // resolve colors.
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_plicker_student_list, parent, false);
        return new ViewHolder(v);
    }

    public void bindStudent(@NonNull ViewHolder viewHolder, int position) {

        // Reads the holder's adapter position rather than the position argument. A null entry
        // leaves the row's views untouched.
        TeacherAttendance.TeacherAttendanceData student = students.get(viewHolder.getAdapterPosition());
        if (student != null) {
            String name = student.getName();
            String rollNo = student.getRollNo();

            viewHolder.nameText.setText(name);
            viewHolder.rollNoText.setText(rollNo);

            // Both branches set both colors, so a recycled row never keeps the previous student's
            // color. An empty status counts as not present.
            if (student.getStatus().equalsIgnoreCase("present")) {

                viewHolder.nameText.setTextColor(ResourcesCompat.getColor(context.getResources(), android.R.color.holo_green_dark, null));
                viewHolder.rollNoText.setTextColor(ResourcesCompat.getColor(context.getResources(), android.R.color.holo_green_dark, null));
            } else {
                viewHolder.nameText.setTextColor(ResourcesCompat.getColor(context.getResources(), android.R.color.holo_red_dark, null));
                viewHolder.rollNoText.setTextColor(ResourcesCompat.getColor(context.getResources(), android.R.color.holo_red_dark, null));
            }

        }
    }


    /**
     * Keeps the name and roll number views so each bind avoids searching the row again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView rollNoText;

        ViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tvStudentName);
            rollNoText = view.findViewById(R.id.tvRollNo);
        }

    }
}
