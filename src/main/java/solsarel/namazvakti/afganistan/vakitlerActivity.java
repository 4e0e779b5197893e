/*
 * Shows one day's prayer times handed over by the launching screen. onCreate reads the intent
 * extras, parses the "spinner" extra into id, binds fourteen EditText fields from the vakitler
 * layout and fills each one from the extra with the matching key. The button and the back key both
 * close the screen.
 */
package solsarel.namazvakti.afganistan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class vakitlerActivity extends Activity {
	private EditText imsak;
	private EditText sabah;
	private EditText gunes;
	private EditText ogle;
	private EditText ikindi;
	private EditText aksam;
	private EditText yatsi;
	private EditText Kible;
	private EditText Israk;
	private EditText Isfirar;
	private EditText Istibak;
	private EditText isa_i_sani;
	private EditText asr_i_sani;
	private EditText kerahet;
	private String[] timeTokens;
	
	private int id;
	private XMLEngine xml = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vakitler);
		          
        xml = new XMLEngine();        
        timeTokens = new String[14];
        // Every key read below must be in the extras: a missing key makes get return null, and
        // calling toString on it throws NullPointerException, as does a null bundle.
        Bundle b = getIntent().getExtras();
 
        Object spinner =b.get("spinner");
        // The extra can be of any type, but its text form must parse as a decimal int, so "3"
        // gives id 3, while "3a" throws NumberFormatException.
        id = Integer.parseInt(spinner.toString());
        
        imsak = (EditText) findViewById(R.id.editTextImsak2);
        sabah = (EditText) findViewById(R.id.editTextSabah2);
        gunes = (EditText) findViewById(R.id.editTextGunes2);
        Israk=(EditText) findViewById(R.id.editTextIsrak);
        kerahet=(EditText) findViewById(R.id.editTextKerahet);
        ogle = (EditText) findViewById(R.id.editTextOgle);
        ikindi = (EditText) findViewById(R.id.editTextIkindi);
        asr_i_sani = (EditText) findViewById(R.id.editTextAsriSani);
        Isfirar=(EditText) findViewById(R.id.editTextIsfirar);
        aksam = (EditText) findViewById(R.id.editTextAksam);
        Istibak=(EditText) findViewById(R.id.editTextIstibak);
        yatsi = (EditText) findViewById(R.id.editTextYatsi);
        isa_i_sani = (EditText) findViewById(R.id.editTextisa_i_sani);
        Kible = (EditText) findViewById(R.id.editTextKible);
       
         // Each field takes the extra whose key matches its own name, shown through toString, so a
         // non-string extra appears in its default text form.
         imsak.setText(b.get("imsak").toString());     	     
    	 sabah.setText(b.get("sabah").toString());
    	 gunes.setText(b.get("gunes").toString());
    	 Israk.setText(b.get("Israk").toString());
    	 kerahet.setText(b.get("kerahet").toString());   
    	 ogle.setText(b.get("ogle").toString());
    	 ikindi.setText(b.get("ikindi").toString());
    	 asr_i_sani.setText(b.get("asr_i_sani").toString());
    	 Isfirar.setText(b.get("Isfirar").toString());
    	 aksam.setText(b.get("aksam").toString());
    	 Istibak.setText(b.get("Istibak").toString());
    	 yatsi.setText(b.get("yatsi").toString());
    	 isa_i_sani.setText(b.get("isa_i_sani").toString());
    	 Kible.setText(b.get("Kible").toString());
    	 button2 = (Button) findViewById(R.id.button2);
         button2.setOnClickListener(new View.OnClickListener() {

 			@Override
 			public void onClick(View v) {
 				 // Goes through the onBackPressed override below, so the button and the back key
 				 // leave the screen the same way.
 				 onBackPressed();
 				 finish();
 			}
 		});
                  

	}
	private Button button2;
	@Override
	public void onBackPressed()
	{
	    super.onBackPressed();
	    finish();
	}	
}
