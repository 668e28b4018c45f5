package com.garlanex.app.ui.login;

/**
 * A screen opened for a project (the new-user guide's project): it hands back that project's id.
 */
public interface ActivityProjectImp {
    String getProjectId();
}
