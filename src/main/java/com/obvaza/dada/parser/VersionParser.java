/*
 * Reads the version code, name, download URL and update note from datas into a VersionBean.
 */
package com.obvaza.dada.parser;

import com.obvaza.dada.bean.VersionBean;

import org.json.JSONObject;

public class VersionParser extends BaseParser<VersionBean> {
    @Override
    public VersionBean parse(JSONObject object) {
        VersionBean bean = new VersionBean();
        // version_code is read as an integer and becomes 0 when missing. The other fields become
        // empty strings.
        bean.version_code = object.optInt("version_code");
        bean.version_name = object.optString("version_name");
        bean.download_url = object.optString("download_url");
        bean.update_note = object.optString("update_note");
        return bean;
    }

}
