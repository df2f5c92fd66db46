/*
 * An abstract ContentProvider base whose only state is a per-thread Boolean flag.
 */
package com.mivorio.dev250129.app275301;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {

    private final ThreadLocal<Boolean> flag = new ThreadLocal<>();

}
