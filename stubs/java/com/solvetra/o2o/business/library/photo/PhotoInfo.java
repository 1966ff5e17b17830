/*
 * Stand-in for the vendored photo picker bean (library.photo.PhotoInfo). The only caller keeps a
 * List<PhotoInfo> and reads no member, so the bean has none.
 */
package com.solvetra.o2o.business.library.photo;

import java.io.Serializable;

public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
