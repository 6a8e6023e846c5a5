// Stands in for app.sprite.p3_2, the PDF signing library's signature appearance (served nowhere), which
// DocumentSigner.createSprite returns: options(document, image) gives PDFBox's signature options, with the
// image (when there is one) drawn as the visible signature at the foot of the first page. The options hold a
// small template document that close() releases once the signed file is written.
package app.sprite;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.visible.PDVisibleSigProperties;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.visible.PDVisibleSignDesigner;

public abstract class p3_2 {

    private SignatureOptions options;

    public SignatureOptions options(PDDocument document, byte[] image) throws IOException {
        options = new SignatureOptions();
        if (image != null && image.length > 0) {
            PDVisibleSignDesigner designer = new PDVisibleSignDesigner(document, new ByteArrayInputStream(image), 1);
            designer.zoom(150f / designer.getWidth() * 100 - 100);
            designer.xAxis(36).yAxis(designer.getPageHeight() - designer.getHeight() - 36);
            PDVisibleSigProperties properties = new PDVisibleSigProperties()
                    .page(1).visualSignEnabled(true).setPdVisibleSignature(designer);
            properties.buildSignature();
            options.setVisualSignature(properties);
            options.setPage(0);
        }
        return options;
    }

    protected void close() throws IOException {
        if (options != null) {
            options.close();
        }
    }
}
