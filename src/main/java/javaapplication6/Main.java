package javaapplication6;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class Main {

    /**
     * This empty placeholder is replaced by the parsed root before afficheALL runs.
     */
    static Element racine = new Element("ResultSet");
    static Document document;

    static void afficheALL(){

         System.out.println(" ---- AFFICHAGE DU FICHIER XML ---------");


            List listResult = racine.getChildren("Result");
            Iterator i = listResult.iterator();

            int numero_courant=1;

            while (i.hasNext())
            {

                System.out.println("  ----- reponse "+numero_courant+" -----");

                Element courant = (Element)i.next();
                
                // Every Result must have Title, Summary and Url children, or getText() is called
                // on null.
                Element titre = courant.getChild("Title");
                System.out.println("titre : "+titre.getText());

                Element Summary = courant.getChild("Summary");
                System.out.println("Description : "+Summary.getText());

                Element Url = courant.getChild("Url");
                System.out.println("Lien : "+Url.getText());
                numero_courant++;
            }


            System.out.println("  ----- Fin -----");




    }


    public static void main(String[] args) {


        try {

            String postdata = "appid=" + URLEncoder.encode("YOUR_APP_ID","UTF-8");

             //on rentre les parametres : le parametre de recherche et le nombres de reponse
            postdata += "&query="+ URLEncoder.encode("isima","UTF-8");
            postdata += "&results="+ URLEncoder.encode("10","UTF-8");


            String hostname = System.getProperty("hostname", "api.search.yahoo.com");
            int port = Integer.getInteger("port", 80);

            InetAddress addr = InetAddress.getByName(hostname);
            Socket socket = new Socket(addr, port);

            String path = "/WebSearchService/V1/webSearch";

            // Send request
            OutputStream StreamSortie=socket.getOutputStream();
            OutputStreamWriter Fluxecrivain = new OutputStreamWriter(StreamSortie, "UTF8");
            BufferedWriter bw = new BufferedWriter(Fluxecrivain);


            bw.write("POST " + path + " HTTP/1.0\r\n");
            // postdata.length() counts chars; it equals the byte count here because URLEncoder
            // output is ASCII.
            bw.write("Content-Length: " + postdata.length() + "\r\n");
            bw.write("Content-Type: application/x-www-form-urlencoded\r\n");
            bw.write("\r\n");
            bw.write(postdata);
            bw.flush();
            System.out.println("-------------------------------------------------");


            // Receive response


            InputStream StreamEntree=socket.getInputStream();
            InputStreamReader Fluxlecteur= new InputStreamReader(StreamEntree, "UTF8");
            BufferedReader br = new BufferedReader(Fluxlecteur);


            String line = br.readLine();

            // Headers end at the first empty line; the body starts after it.
            while (line != null && !line.equals("")){
                System.out.println(line);
                line =  br.readLine();
            }



             //on met les donne dans un document xml
           
           
             //ouverture du fichier xml :
            File destination = new File("resultat.xml");
            FileOutputStream  Ouput = new FileOutputStream(destination);
            PrintWriter ecrivain = new PrintWriter(new OutputStreamWriter(Ouput, "UTF8"));

         
            // on recopie la premiere ligne telle quelle, puis on ne garde
            // que le nom de la balise racine de la deuxieme (sans ses attributs)
           System.out.println("... les données ...");
            line = br.readLine();
            ecrivain.println(line);

            line =  br.readLine();
            int position=0;
            // The text of the second body line before its first space or ">" becomes the root
            // tag, written with a bare ">"; a body on a single line has no second line.
            while(line != null && position < line.length() && line.charAt(position)!= ' ' && line.charAt(position)!= '>')
                position++;

            // Dropping the root's attributes also drops any namespace declaration, so
            // getChildren("Result") can match by plain name.
            if (line != null) {
                String Debut_ligne=line.substring(0,position);
                ecrivain.print(Debut_ligne);
                ecrivain.println(">");
            }

            line =  br.readLine();
            // With HTTP/1.0 the server closes the connection after the response, so readLine
            // returning null marks the end of the body.
            while (line != null){
                System.out.println(line);
                ecrivain.println(line);
                line =  br.readLine();
            }


            // The writer must be closed before the parser reads resultat.xml, or buffered text may
            // not be on disk.
            ecrivain.close();
            br.close();
            bw.close();




           System.out.println("---------------------------------------");
           
           System.out.println("  on peut parser le fichier xml et recuperer les informations....");
           System.out.println("");
           SAXBuilder sxb = new SAXBuilder();
           // pas de chargement d'entites ni de DTD externes
           sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
           sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
           sxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

           // instanciation de notre documet xml
           // If parsing fails the outer handler reports the parser's error.
           document= sxb.build(new File("resultat.xml"));

           //recuperation de la racine du fichier exml
            racine = document.getRootElement();
            afficheALL();


            
        } catch (Exception e) {
            System.out.println("Web services request failed");
            System.err.println(e.getMessage());
            e.printStackTrace(System.err);
        }
    }

}
