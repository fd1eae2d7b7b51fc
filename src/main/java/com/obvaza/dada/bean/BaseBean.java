/*
 * Marker interface: every bean extends Serializable through it.
 */
package com.obvaza.dada.bean;

import java.io.Serializable;

public interface BaseBean extends Serializable{

}
