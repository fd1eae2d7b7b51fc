/*
 * Abstract cache for bean types that declares nothing itself, leaving every VolleyCache method to
 * subclasses.
 */
package com.obvaza.dada.volley.toolbox;

import com.obvaza.dada.bean.BaseBean;
import com.obvaza.dada.volley.listener.VolleyCache;

public abstract class VolleyDbCache<T extends BaseBean> implements VolleyCache<T>{
    
}
