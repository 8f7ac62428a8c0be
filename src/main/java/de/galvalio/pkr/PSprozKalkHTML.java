/*
 * Builds the HTML report for a process calculation by loading a template from the app's assets and
 * replacing its $...$ placeholders with values from the PSprozKalk. getHTML picks between the
 * comparison template and the calculation template. Each builder fills in the title, date and
 * header values, then the fee hint strings, then every entry of the detail value map. It ends by
 * calling htmlAusblender, which fills the remaining visibility placeholders. The result is kept in
 * the shared stHTML field, which each builder call overwrites.
 */
package de.galvalio.pkr;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PSprozKalkHTML
{		
	/**
	 * Calculation whose values fill the template, and the activity whose AssetManager supplies the
	 * template file.
	 */
	private PSprozKalk pSprozKalk;
	private MainTabActivity mActivity;
	/**
	 * stHTML holds the template text as it is being filled; stHTMLFile is the asset name of the
	 * template last loaded.
	 */
	private String stHTML, stHTMLFile;
		
	public PSprozKalkHTML(PSprozKalk InPsProzKalk, MainTabActivity InMActivity)
	{
		pSprozKalk = InPsProzKalk;
		mActivity = InMActivity;
		// Starts empty, so if the first template load fails the replacements run on an empty
		// string and return an empty report.
		stHTML="";
	}
	
	public String getHTML()
	{
		// Only the detail view type 100 selects the comparison report; every other value selects
		// the calculation report.
		if(pSprozKalk.getDetailAnsichtTyp()!=100)
		{
			return getHTML_PKR();
		}
		else
		{
			return getHTML_Vergleich();
		}

	}

	
	public String getHTML_Vergleich()
	{
		
		// Reads the whole asset into one buffer sized by available() and decodes it with the
		// platform default charset. On an IOException, stHTML keeps its earlier content.
		stHTMLFile="VergleichTemplate.html";
		AssetManager asset = mActivity.getAssets();
		try 
		{
			InputStream input = asset.open(stHTMLFile);
            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            input.close();
            stHTML = new String(buffer);
		} 
		catch (IOException e) 
		{
            e.printStackTrace();
		}
		
		// A missing title falls back to the fixed text "Aktuelle Berechnung".
		if(pSprozKalk.getProzTitel()!=null)
		{
			stHTML = stHTML.replace("$titel$",pSprozKalk.getProzTitel());
		}
		else
		{
			stHTML = stHTML.replace("$titel$","Aktuelle Berechnung");
		}
		
		// A stored date is inserted as its stored string; without one, the current time is
		// formatted as day.month.year hours:minutes.
		if(pSprozKalk.getProzDate()!=null)
				stHTML = stHTML.replace("$date$",pSprozKalk.getProzDate().toString());
		else
		{	
			DateFormat dateFormat = new SimpleDateFormat("dd.MM.y HH:mm");
			String stAktuellesDatum = dateFormat.format(new Date());
			stHTML=stHTML.replace("$date$", stAktuellesDatum);
		}
		
		if(pSprozKalk.getbVergleichFuerKlager()) // wenn Vergleich fuer Klaeger
		{
			stHTML=stHTML.replace("$klager_beklagter$", "Kl\u00e4ger");
		}
		else
		{
			stHTML=stHTML.replace("$klager_beklagter$", "Beklagter");
		}		

		// German currency format, e.g. a Streitwert of 1234.5 becomes "1.234,50 €".
		stHTML=stHTML.replace("$h_sw$",NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getStreitWert()));
		stHTML=stHTML.replace("$h_vw$",NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getnVergleichsBetragBeklagter()));

		//Streitkosten			Vergleichskosten
		if(pSprozKalk.getbVergleichKostenStreitGegeneineander())
			stHTML=stHTML.replace("$h_kr_streit$", "gegeneinander");
		else
			stHTML=stHTML.replace("$h_kr_streit$", "Kl\u00e4ger: "+pSprozKalk.getnVergleichKostenStreitProzent().toString()+ " %, Beklagter: "+(100-pSprozKalk.getnVergleichKostenStreitProzent().intValue())+" %");
		if(pSprozKalk.getbVergleichKostenVerglGegeneineander())
			stHTML=stHTML.replace("$h_kr_vergl$", "gegeneinander");
		else
			stHTML=stHTML.replace("$h_kr_vergl$", "Kl\u00e4ger: "+pSprozKalk.getnVergleichKostenVerglProzent().toString()+"%, Beklagter: " + (100-pSprozKalk.getnVergleichKostenVerglProzent().intValue())+" %");
				
		String rechweghinweis1, rechweghinweis2, rechweghinweis3;
		
		// In this report a Rechenweg value of 0 selects the "vor" hint and any other value selects
		// the "ab" hint.
		if(pSprozKalk.getnRechweg1()==0)
			rechweghinweis1="(<u>vor</u> 1.8.2013)";
		else
			rechweghinweis1="(ab 1.8.2013)";
		
		if(pSprozKalk.getnRechweg2()==0)
			rechweghinweis2="(<u>vor</u> 1.8.2013)";
		else
			rechweghinweis2="(ab 1.8.2013)";

		if(pSprozKalk.getnRechweg3()==0)
			rechweghinweis3="(<u>vor</u> 1.8.2013)";
		else
			rechweghinweis3="(ab 1.8.2013)";	
		
		stHTML=stHTML.replace("$rechweghinweis1$", rechweghinweis1);
		stHTML=stHTML.replace("$rechweghinweis2$", rechweghinweis2);
		stHTML=stHTML.replace("$rechweghinweis3$", rechweghinweis3);
		
		String stPlaceholder, stPlaceholderInhalt;
		// Each map key is itself a placeholder string that is replaced wherever it occurs in the
		// template.
		Map<String, BigDecimal> detailWerte = pSprozKalk.getDetailWerte();
		Set<Map.Entry<String, BigDecimal> > setDetailWerte = detailWerte.entrySet();
		Iterator<Map.Entry<String, BigDecimal>> i = setDetailWerte.iterator();
		
	    while (i.hasNext()) 
	    {
	         Map.Entry<String, BigDecimal> me = i.next();
	         stPlaceholder = me.getKey();
	         // The second character of the key picks the format, so every key must be at least two
	         // characters long, or substring throws. For "b" the value is rounded half up to a
	         // whole number, e.g. 2.5 becomes "3" and 2.49 becomes "2".
	         if(stPlaceholder.substring(1, 2).equals("b")) // Ganze Zahl ohne Nachkommastellen
	         {
	        	 stPlaceholderInhalt = me.getValue().setScale(0, BigDecimal.ROUND_HALF_UP).toString();
	        	 stHTML=stHTML.replace(stPlaceholder, stPlaceholderInhalt); 
	         }
	         else // Andere As : Werte als Currency mit 2 Nachkommastellen ausgeben
	         {
	        	 stPlaceholderInhalt = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(me.getValue());
	        	 stHTML=stHTML.replace(stPlaceholder, stPlaceholderInhalt);
	         }	         
	     }
			
		// Runs last, so the visibility placeholders are filled after all value placeholders.
		stHTML=htmlAusblender(stHTML);
		return stHTML;
	}
	
	/**
	 * Same flow as getHTML_Vergleich, but with the calculation template, party counts, tax status
	 * and fee summary lines.
	 */
	public String getHTML_PKR()
	{		
		stHTMLFile="ProzKalkTemplate.html";
		AssetManager asset = mActivity.getAssets();
		try 
		{
			InputStream input = asset.open(stHTMLFile);
            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            input.close();
            stHTML = new String(buffer);
		} 
		catch (IOException e) 
		{
            e.printStackTrace();
		}
		
		// Titel und Datum setzen
		if(pSprozKalk.getProzTitel()!=null)
				stHTML = stHTML.replace("$titel$",pSprozKalk.getProzTitel());
		else
		{
			stHTML = stHTML.replace("$titel$","Aktuelle Berechnung");
		}
		if(pSprozKalk.getProzDate()!=null)
				stHTML = stHTML.replace("$date$",pSprozKalk.getProzDate().toString());
		else
		{	
			DateFormat dateFormat = new SimpleDateFormat("dd.MM.y HH:mm");
			String stAktuellesDatum = dateFormat.format(new Date());
			stHTML=stHTML.replace("$date$", stAktuellesDatum);
		}
		
		// Header
		stHTML=stHTML.replace("$h_sw$",NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getStreitWert()));
		
		// The party counts are inserted as plain integers; the tax flags become one of two fixed
		// phrases.
		stHTML=stHTML.replace("$h_kl_anz$", pSprozKalk.getnKlager()+"");
		if(pSprozKalk.getbKlagerMwSt())
			stHTML=stHTML.replace("$h_kl_st$", "vorsteuerabzugsberechtigt");
		else
			stHTML=stHTML.replace("$h_kl_st$", "nicht vorsteuerabzugsberechtigt");
		
		stHTML=stHTML.replace("$h_bkl_anz$", pSprozKalk.getnBeklagte()+"");
		if(pSprozKalk.getbBeklagteMwSt())
			stHTML=stHTML.replace("$h_bkl_st$", "vorsteuerabzugsberechtigt");
		else
			stHTML=stHTML.replace("$h_bkl_st$", "nicht vorsteuerabzugsberechtigt");

		String rechweghinweis1, rechweghinweis2, rechweghinweis3;
		
		// Unlike the comparison report, here only the value 1 selects the "vor" hint.
		if(pSprozKalk.getnRechweg1()==1)
			rechweghinweis1="(<u>vor</u> 1.1.2021)";
		else
			rechweghinweis1="(ab 1.1.2021)";
		
		if(pSprozKalk.getnRechweg2()==1)
			rechweghinweis2="(<u>vor</u> 1.1.2021)";
		else
			rechweghinweis2="(ab 1.1.2021)";

		if(pSprozKalk.getnRechweg3()==1)
			rechweghinweis3="(<u>vor</u> 1.1.2021)";
		else
			rechweghinweis3="(ab 1.1.2021)";	
		
		// nur ein rechweg, im html template entsprechend sichtbar machen
		String agWithStyles="";
		String ggWithStyles="";
		
		// With several Rechenwege, both fee variants are shown as two styled lines, taken from the
		// fee getters called with argument 1 and with argument 21.
		if(pSprozKalk.bMultiRechenWege()) // mehrere Rechwege
		{
			agWithStyles="<span style=\"margin-left:110px;width:110px;\">RVG <u>vor</u> 1.1.2021:</span><span style=\"float:right;\">"
					+NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getVolleAnwaltsGebuhr(1))+"</span><br/>"+
					"<span style=\"margin-left:110px;width:110px;\">RVG danach:</span><span style=\"float:right;\">"+
					NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getVolleAnwaltsGebuhr(21))+"</span>";
			ggWithStyles="<span style=\"margin-left:110px;width:110px;\">GKG <u>vor</u> 1.1.2021:</span><span style=\"float:right;\">"
					+NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getVolleGerichtsgebuehr(1))+"</span><br/>"+
					"<span style=\"margin-left:110px;width:110px;\">GKG danach:</span><span style=\"float:right;\">"+
					NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getVolleGerichtsgebuehr(21))+"</span><br/>";
		}
		else // nur ein Rechenweg
		{
			// With only one Rechenweg, the Rechenweg value decides which fee variant is formatted.
			// The value 1 selects argument 1 and any other value selects argument 21.
			if(pSprozKalk.getnRechweg1()==1) // rechweg 1 gesetzt?
			{
				agWithStyles=NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getVolleAnwaltsGebuhr(1));
				ggWithStyles=NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getVolleGerichtsgebuehr(1));
			}
			else
			{
				agWithStyles=NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getVolleAnwaltsGebuhr(21));
				ggWithStyles=NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getVolleGerichtsgebuehr(21));				
			}
			if(pSprozKalk.getnRechweg2()==1) // rechweg 2 gesetzt?
			{
				agWithStyles=NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getVolleAnwaltsGebuhr(1));
				ggWithStyles=NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getVolleGerichtsgebuehr(1));
			}
			else
			{
				agWithStyles=NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getVolleAnwaltsGebuhr(21));
				ggWithStyles=NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getVolleGerichtsgebuehr(21));				
			}
			// These blocks replace the plain amounts with a styled line labelled "vor" for the
			// value 1 and "ab" otherwise.
			if(pSprozKalk.getnRechweg3()==1) // rechweg 3 gesetzt?
			{
				agWithStyles="<span style=\"margin-left:110px;width:110px;\">RVG <u>vor</u> 1.1.2021:</span><span style=\"float:right;\">"
						+NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getVolleAnwaltsGebuhr(1))+"</span>";
				ggWithStyles="<span style=\"margin-left:110px;width:110px;\">GKG <u>vor</u> 1.1.2021:</span><span style=\"float:right;\">"
						+NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getVolleGerichtsgebuehr(1))+"</span>";
			}
			else
			{
				agWithStyles="<span style=\"margin-left:110px;width:110px;\">RVG ab 1.1.2021:</span><span style=\"float:right;\">"
						+NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getVolleAnwaltsGebuhr(21))+"</span>";
				ggWithStyles="<span style=\"margin-left:110px;width:110px;\">GKG ab 1.1.2021:</span><span style=\"float:right;\">"
						+NumberFormat.getCurrencyInstance(Locale.GERMANY).format(pSprozKalk.getVolleGerichtsgebuehr(21))+"</span>";				
			}
			
		}
		
		stHTML=stHTML.replace("$ag_with_styles$", agWithStyles);
		stHTML=stHTML.replace("$gg_with_styles$", ggWithStyles);
		
		stHTML=stHTML.replace("$rechweghinweis1$", rechweghinweis1);
		stHTML=stHTML.replace("$rechweghinweis2$", rechweghinweis2);
		stHTML=stHTML.replace("$rechweghinweis3$", rechweghinweis3);

		
		String stPlaceholder, stPlaceholderInhalt;
		Map<String, BigDecimal> detailWerte = pSprozKalk.getDetailWerte();
		Set<Map.Entry<String, BigDecimal> > setDetailWerte = detailWerte.entrySet();
		Iterator<Map.Entry<String, BigDecimal>> i = setDetailWerte.iterator();
		
	    while (i.hasNext()) 
	    {
	         Map.Entry<String, BigDecimal> me = i.next();
	         stPlaceholder = me.getKey();
	         // For keys whose second character is "f", the value is printed with one decimal in
	         // the device's default locale followed by a line separator, e.g. 1.25 becomes "1.3".
	         // All other keys use the German currency format.
	         if(stPlaceholder.substring(1, 2).equals("f")) // Dezimalwert 1 : $c0rvg19$
	         {
	        	 stPlaceholderInhalt = String.format("%.1f%n", me.getValue());
	        	 stHTML=stHTML.replace(stPlaceholder, stPlaceholderInhalt); 
	        	 // Format:      %[argument_index$][flags][width][.precision]conversion
	         }
	         else // Andere As : Werte als Currency mit 2 Nachkommastellen ausgeben
	         {
	        	 stPlaceholderInhalt = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(me.getValue());
	        	 stHTML=stHTML.replace(stPlaceholder, stPlaceholderInhalt);
	         }	         
	     }
		
		stHTML=htmlAusblender(stHTML);
		return stHTML;
	}
	
	/**
	 * Fills visibility placeholders: an empty string leaves the element shown, and
	 * "style=display:none;" hides it. Returns the updated text and reads only pSprozKalk, not
	 * stHTML.
	 */
	public String htmlAusblender(String InHTML)
	{
		// Vergleich: keine Vergleich
		// Vergleich in 1. Instanz
		// Vergleich in II. Instanz
		switch(pSprozKalk.getVergleichKZ()) // 0 = kein Vergleich, 1 = 1. Instanz, 2 = 2. Instanz
		{ 
			// A VergleichKZ other than 0, 1 or 2 matches no case, so $vergleich$ and the $sN$ and
			// $sN_eg$ placeholders stay in the output.
			case 0:
				InHTML=InHTML.replace("$vergleich$", "Kein Vergleich"); 
				InHTML=InHTML.replace("$s2$", ""); //Streitkosten Gegensatz
				InHTML=InHTML.replace("$s3$", ""); //Verglkosten Gegensatz
				InHTML=InHTML.replace("$s1_eg$", "style=display:none;"); //Verglkosten 1. Instanz Gegeneinander
				InHTML=InHTML.replace("$s2_eg$", "style=display:none;");
				InHTML=InHTML.replace("$s3_eg$", "style=display:none;");
				break;
				
			case 1:
				InHTML=InHTML.replace("$vergleich$", "<b>Vergleich in 1. Instanz</b>");
				InHTML=InHTML.replace("$s2$", "style=display:none;");
				InHTML=InHTML.replace("$s3$", "style=display:none;");
				InHTML=InHTML.replace("$s1_eg$", ""); //Verglkosten 1. Instanz Gegeneinander
				InHTML=InHTML.replace("$s2_eg$", "style=display:none;"); //Verglkosten 2. Instanz Gegeneinander
				InHTML=InHTML.replace("$s3_eg$", "style=display:none;");
				break;
				
			case 2:
				InHTML=InHTML.replace("$vergleich$", "<b>Vergleich in 2. Instanz</b>");
				InHTML=InHTML.replace("$s2$", ""); //Streitkosten Gegensatz
				InHTML=InHTML.replace("$s3$", "style=display:none;");
				InHTML=InHTML.replace("$s1_eg$", "style=display:none;"); //Verglkosten 1. Instanz Gegeneinander
				InHTML=InHTML.replace("$s2_eg$", ""); //Verglkosten 2. Instanz Gegeneinander
				InHTML=InHTML.replace("$s3_eg$", "style=display:none;");
				break;		
		} 
		
		// Anzahl Klaeger
		if(pSprozKalk.getnKlager()>1) // mehrere Klaeger
 			InHTML=InHTML.replace("$s_ea_og$", "");
 		else // 1 Klaeger
 			InHTML=InHTML.replace("$s_ea_og$", "style=display:none;");
 		
 		
		// AG Klaeger
		if(pSprozKalk.getnRechweg1()==2) // Rechenweg = Zick-Zack
 			InHTML=InHTML.replace("$s1_zg$", "");
 		else // Rechenweg = Lueckenlos
 			InHTML=InHTML.replace("$s1_zg$", "style=display:none;");
		if(pSprozKalk.getnRechweg2()==2) // Rechenweg = Zick-Zack
 			InHTML=InHTML.replace("$s2_zg$", "");
 		else // Rechenweg = Lueckenlos
 			InHTML=InHTML.replace("$s2_zg$", "style=display:none;");
		
 		// Anzahl Beklagte
		if(pSprozKalk.getnBeklagte()>1) // mehrere Beklagte
 			InHTML=InHTML.replace("$s_fa_og$", "");
 		else // 1 Beklagter
 			InHTML=InHTML.replace("$s_fa_og$", "style=display:none;");
 		
		// Streitkosten Kl
		if(!pSprozKalk.getbKlagerMwSt()) // KlagerOhneMwSt
 			InHTML=InHTML.replace("$s_ea_zw$", "");
 		else // KlagerMitMwSt
 			InHTML=InHTML.replace("$s_ea_zw$", "style=display:none;");
		
		// Verglkosten Bkl
		if(!pSprozKalk.getbBeklagteMwSt()) // BeklagterOhneMwSt
 			InHTML=InHTML.replace("$s_fa_zw$", "");
 		else // BeklagterMitMwSt
 			InHTML=InHTML.replace("$s_fa_zw$", "style=display:none;");
		
		// Kosten gegeneinander Streitkosten
		if(pSprozKalk.getbVergleichKostenStreitGegeneineander())
		{
			// When Streitkosten are split gegeneinander, only the opposing side's lawyer costs are
			// hidden: the Beklagter's for a comparison for the Kläger, and the Kläger's otherwise.
			if(pSprozKalk.getbVergleichFuerKlager())			// Ra-Kosten Bkl sollen nicht angezeigt werden
	 			InHTML=InHTML.replace("$s_ra_beklag$",  "style=display:none;");
			else
				InHTML=InHTML.replace("$s_ra_klag$", "style=display:none;");	// Ra-Kosten Kl sollen nicht angezeigt werden
			
		}
		// These blank replacements come after the conditional hides, so they only show whichever
		// of the two placeholders is still present; reversing the order would never hide anything.
		InHTML=InHTML.replace("$s_ra_klag$", "");
		InHTML=InHTML.replace("$s_ra_beklag$", "");
		
		// Kosten gegeneinander Vergleichskosten
		if(pSprozKalk.getbVergleichKostenVerglGegeneineander())
		{
			if(pSprozKalk.getbVergleichFuerKlager())			// Ra-Kosten Bkl sollen nicht angezeigt werden
	 			InHTML=InHTML.replace("$v_ra_beklag$",  "style=display:none;");
			else
				InHTML=InHTML.replace("$v_ra_klag$", "style=display:none;");	// Ra-Kosten Kl sollen nicht angezeigt werden
			
		}
		// Same pattern as for the Streitkosten: the placeholder not hidden above is filled with an
		// empty string.
		InHTML=InHTML.replace("$v_ra_klag$", "");
		InHTML=InHTML.replace("$v_ra_beklag$", "");
		
		return InHTML;
	}
	
}
