package com.garlanex.app.ui.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.ui.homepage.form.ProjectDataActivity;
import com.garlanex.app.view.createproject.util.MakaUtil;

/**
 * The project data screen as opened from the works list and from a form push.
 */
public class ProjectReportActivity extends ProjectDataActivity {

    public static void open(Context context, MyProjectModel model) {
        context.startActivity(buildIntent(context, ProjectReportActivity.class, model.getId(), model.getFormId(),
                MakaUtil.getInteger(model.getFormNum()), "1".equals(model.getRed())));
    }

    /**
     * From a push: only the project is known, so the form row is offered (form count -1).
     */
    public static void open(Context context, String title, String eventId) {
        Intent intent = buildIntent(context, ProjectReportActivity.class, eventId, null, -1, false);
        intent.putExtra(KEY_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
