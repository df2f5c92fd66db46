/*
 * Shows the R.array.documents strings as a plain list. A tap turns the tapped entry into a class
 * name in the app's package, creates that class by reflection and calls its runIntent(Context).
 */
package com.mivorio.dev250129.app275301;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the documents; a tap opens one through its class's runIntent.
 */
public class MainActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.documents)));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // For example, entry "Foo" becomes com.mivorio.dev250129.app275301.Foo, so every entry
        // must be a simple class name in this package.
        String name = getPackageName() + "." + list.getItemAtPosition(position);
        try {
            // The class needs a public no-argument constructor.
            Object document = Class.forName(name).getConstructor().newInstance();
            document.getClass().getMethod("runIntent", Context.class).invoke(document, this);
        } catch (ReflectiveOperationException e) {
            // Every reflective failure becomes an unchecked exception carrying the class name, and
            // so does an exception thrown inside runIntent, which arrives wrapped in
            // InvocationTargetException.
            throw new IllegalStateException(name, e);
        }
    }
}
