// Stand-in for the image loader's disk cache strategy (com.c.a.d.b.b); maps onto Glide 3.7.0's DiskCacheStrategy.
package com.c.a.d.b;

public enum b_2 {
    NONE
}
