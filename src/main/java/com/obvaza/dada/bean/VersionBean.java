/*
 * Holds an integer version code with a name, a download link and an update note.
 */
package com.obvaza.dada.bean;

public class VersionBean implements BaseBean {
    public int version_code;
    public String version_name;
    public String download_url;
    public String update_note;
}
