/*
 * A common AppCompatActivity base for the screens; its onCreate only defers to the superclass.
 */
package dna.com.quateto;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class GKBaseContainer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
