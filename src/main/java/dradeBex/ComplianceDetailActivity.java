package dradeBex;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one deficiency in a ComplianceDetailFragment, handing it the intent's extras as its
 * arguments.
 */
public class ComplianceDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Deficiency");

        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("ISCURRENT", getIntent().getBooleanExtra("ISCURRENT", false));
            arguments.putLong("DEFICIENCYID", getIntent().getLongExtra("DEFICIENCYID", 0));
            arguments.putString("REPORTTYPE", getIntent().getStringExtra("REPORTTYPE"));
            arguments.putString("ROOTCAUSETYPECODE", getIntent().getStringExtra("ROOTCAUSETYPECODE"));

            ComplianceDetailFragment fragment = new ComplianceDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }
}
