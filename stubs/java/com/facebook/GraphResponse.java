// Stand-in for the Facebook SDK's GraphResponse (the answer itself goes to the callback).
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
