/*
 * Parses a catalogue JSON string with Gson into OperatorsResponse and checks what toTopupItems
 * builds from it, with no Android runtime involved. Each kept operator becomes a TopupItem
 * carrying its name, its code as a string, and the services of its first category only.
 */
package ir.draritra.paymentmodule.Model.responses.topup.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Test;

import ir.draritra.paymentmodule.Model.TopupItem;

public class OperatorsResponseTest {

    @Test
    public void operatorsFromTheCatalogBecomeTopupItemsFromTheirFirstCategory() {
        // Two categories: the second one's Week service (code 8) must not appear, because only the
        // first category is read.
        String json = "{\"ErrorCode\":0,\"Operators\":[{\"Name\":\"Op\",\"OperatorCode\":12,\"ServiceCategories\":["
                + "{\"ServiceCategoryCode\":1,\"Services\":[{\"ServiceName\":\"Day\",\"ServiceCode\":7,\"MinAmount\":1000,"
                + "\"MaxAmount\":5000,\"Amount\":2000,\"IsFixedAmount\":true,\"DurationTitle\":\"1 day\",\"DurationCode\":3,\"DurationId\":4}]},"
                + "{\"ServiceCategoryCode\":2,\"Services\":[{\"ServiceName\":\"Week\",\"ServiceCode\":8}]}]}]}";

        ArrayList<TopupItem> items = new Gson().fromJson(json, OperatorsResponse.class).toTopupItems();

        // One operator gives one item; OperatorCode 12 comes back as the string "12", and the
        // single service is Day with code 7.
        assertEquals(1, items.size());
        assertEquals("Op", items.get(0).getProviderName());
        assertEquals("12", items.get(0).getProviderId());
        assertEquals(1, items.get(0).getTopupItems().size());
        TopupItem.TopupServiceItem service = items.get(0).getTopupItems().get(0);
        assertEquals("Day", service.serviceName);
        assertEquals(7, service.serviceCode);
        // The amount comes back as a Long, so it is compared with Long.valueOf rather than an int.
        assertEquals(Long.valueOf(2000), service.amount);
        assertTrue(service.isFixedAmount);
        assertEquals("1 day", service.durationTitle);
    }

    @Test
    public void anOperatorWithoutCategoriesIsSkipped() {
        // A has one category whose service list is empty; B has no categories at all.
        String json = "{\"Operators\":[{\"Name\":\"A\",\"OperatorCode\":1,\"ServiceCategories\":[{\"Services\":[]}]},"
                + "{\"Name\":\"B\",\"OperatorCode\":2,\"ServiceCategories\":[]}]}";

        ArrayList<TopupItem> items = new Gson().fromJson(json, OperatorsResponse.class).toTopupItems();

        // Only A survives: a category with no services still keeps its operator, while an empty
        // category list drops B.
        assertEquals(1, items.size());
        assertEquals("A", items.get(0).getProviderName());
    }
}
