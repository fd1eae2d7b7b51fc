/*
 * Request codes are grouped by hundreds: login 100–101, camera, gallery and zoom 200–202, and
 * address select, modify and area 300–302. Each follow-on value is the previous one plus one.
 */
package com.obvaza.dada.constant;

public class RequestCodeConstant {

    public static final int LOGIN = 100;
    public static final int REGISTER = LOGIN + 1;
    public static final int REQUEST_CAMERA = 200;
    public static final int REQUEST_GALLERY = REQUEST_CAMERA + 1;
    public static final int REQUEST_ZOOM = REQUEST_GALLERY + 1;
    public static final int REQUEST_SELECT_ADDRESS = 300;//地址选择
    public static final int REQUEST_MODIFY_ADDRESS = REQUEST_SELECT_ADDRESS + 1;
    public static final int REQUEST_SELECT_AREA = REQUEST_MODIFY_ADDRESS + 1;
}
