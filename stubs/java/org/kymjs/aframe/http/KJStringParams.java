// Stand-in for org.kymjs.aframe's KJStringParams: only the members this app calls.
package org.kymjs.aframe.http;

import org.kymjs.kjframe.http.HttpParams;

public class KJStringParams extends HttpParams {
}
