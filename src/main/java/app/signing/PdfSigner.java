/*
 * Signs document bytes with a caller's key pair and certificate chain, and checks existing
 * signatures against a given public key. The constructor registers the BouncyCastle provider,
 * which signDocument relies on by naming provider "BC" when it builds its signer. signDocument
 * takes either the supplied bytes or the file's bytes and passes them, with timestamp, permission
 * and hash settings, into a DocumentSigner. It then writes the signed output, or an error text, to
 * the caller's OutputSink. verifyModified walks every named signature, and only signatures whose
 * first certificate key equals the given key affect its result.
 */
package app.signing;

import fp.k_2;

import ii.o_2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;

import jp.d_2;

import kj.c_2;

import pdf.permissions.DocumentSigner;
import pdf.permissions.OutputSink;
import pdf.permissions.PermissionSprite;
import pdf.permissions.PermissionValues;

import app.sprite.b2_2;
import app.sprite.n2_2;
import app.sprite.p3_2;
import app.sprite.u0_2;

public class PdfSigner {

    private File sourceFile;

    private c_2 helper = new c_2();

    public PdfSigner() {
        try {
            // Registration is process-wide; if the provider is already installed, addProvider
            // leaves it in place, so building several instances does not register it twice.
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
            sourceFile = new File("D:/JavaProject/Test3/pdfhash/src/sample_ok_sign.pdf");
        }catch (Exception ex){
            System.out.println("error "+ex.getMessage());
        }
    }

    private byte[] readFileBytes(File file) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int c;
            // Reads one byte per call into the in-memory stream, and the buffered wrapper avoids a
            // file read per byte; try-with-resources closes the file even when reading fails.
            try (BufferedInputStream reader = new BufferedInputStream(new FileInputStream(file))) {
                while ((c = reader.read()) != -1)
                    stream.write(c);
            }
            return stream.toByteArray();
        }catch (Exception ex){
            System.out.println("error 3"+ex.getMessage());
        }
        return "".getBytes();
    }

    public static jp.a_2 createSigner(boolean strict) {
        return new jp.c_2(strict, new d_2().a());
    }


    /**
     * Returns true only when a signature whose first certificate key matches pk reports true from
     * B(); if several signatures match, the last one decides, and any exception yields false.
     */
    public boolean verifyModified(byte[] objContents, PublicKey pk){
        boolean badDoc = false;
        try {
            System.out.println("B----------------------1");
            n2_2 reader = new n2_2(objContents);
            System.out.println("B----------------------2");
            z8.a_2 fields = reader.q();
            System.out.println("B----------------------3");
            ArrayList<String> names = fields.e();
            System.out.println("B----------------------4");
            for (int i = 0; i < names.size(); i++) {
                String name = names.get(i);
                System.out.println("B----------------------5");
                System.out.println("Signature name: " + name);
                System.out.println("Signature covers whole document: " + fields.h(name));
                System.out.println("B----------------------6");
                b2_2 bPkcs7 = fields.j(name);
                System.out.println("B----------------------6.1");
                Certificate[] chardchainCerts = bPkcs7.f();
                System.out.println("B----------------------6.2");
                // Only the first certificate of each chain is compared; an empty chain throws here
                // and ends the whole check with false.
                Certificate c = chardchainCerts[0];
                System.out.println("B----------------------6.3");
                PublicKey spk = c.getPublicKey();
                System.out.println("B----------------------6.4");
                System.out.println("cert pub : "+spk.getEncoded());
                System.out.println("cert pub : "+pk.getEncoded());
                // Keys are compared by their encoded byte form, so two distinct PublicKey objects
                // holding the same key count as a match.
                if(Arrays.equals(pk.getEncoded(), spk.getEncoded())){
                    System.out.println("B----------------------7");
                    bPkcs7.p();
                    System.out.println("B----------------------8");
                    bPkcs7.f();
                    System.out.println("B----------------------9");
                    System.out.println("Subject: " + b2_2.t(bPkcs7.q()));
                    badDoc = bPkcs7.B();
                    System.out.println("A--------Document modified: " + badDoc);
                }
            }
        } catch (Exception e) {
            System.out.println("B--------"+e.getMessage());
            badDoc = false;
        }
        return badDoc;
    }

    /**
     * currentLocation is read only when alreadyReadData is null.
     */
    public void signDocument(File currentLocation, byte[] alreadyReadData,
                             KeyPair signerKeys, Certificate[] chain,
                             Certificate cert, int documentPermissions,
                             byte[] tsa_url, OutputSink sink) {
        try {
            byte[] objContents;
            if (alreadyReadData != null)
                objContents = alreadyReadData;
            else
                objContents = readFileBytes(currentLocation);

            // "BC" is the name of the provider registered in the constructor, which must have
            // succeeded for this lookup to work.
            lp.a_2 signerBuilder = new lp.a_2(signerKeys.getPrivate(), signerKeys.getPublic(), cert, Arrays.asList(chain), "BC");
            k_2 perms = new k_2();
            LinkedList<String> perVals = new LinkedList<>();
            PermissionValues pvf = new PermissionValues(1234, perms, perVals);
            u0_2 trp = new u0_2(Calendar.getInstance());
            PermissionSprite sprite = new PermissionSprite(documentPermissions);

            o_2 extHashType = new gk.c_2().a("SHA-256").l();

            // createSprite ignores all of its arguments and always returns the single sprite built
            // from documentPermissions.
            DocumentSigner pl = new DocumentSigner() {
                @Override
                protected p3_2 createSprite(String filePath, String appPath, String hashType, o_2 ES_H) {
                    System.out.println("3");
                    return sprite;
                }
            };
            pl.setLevel(1);
            // Failures while signing are caught here and reported to the sink as text, so
            // sprite.finish still runs; errors before this point go to the outer catch.
            try (jp.a_2 signer = createSigner(false)) {
                System.out.println("E");
                ip.c_2 pbs = signerBuilder.a("any-alias", Collections.emptyMap(), null);
                pl.sign(pbs, pvf, objContents, null,
                        null, 0,
                        null, signer, null, extHashType, "SHA-256", trp, tsa_url, sink);
                // The output bytes are taken inside the try block, so they are read before the
                // signer is closed.
                byte[] signedPdfBytes = signer.l().a();

                System.out.println("signedPdfbytes"+signedPdfBytes.length);
                sink.writeSecondBlock(signedPdfBytes);

                System.out.println("End");
            } catch (Exception e) {
                System.out.println("failed to sign" + e.getMessage());
                sink.writeText("failed to sign" + e.getMessage());
            }
            sprite.finish();
        }catch (Throwable ex){
            // Any throwable, checked ones included, reaches the caller unwrapped even though the
            // method declares none.
            throw rethrow(ex);
        }
    }

    // Throws any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
