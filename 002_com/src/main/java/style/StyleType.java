/*
 * Groups StyleElements by element id under one style type id in a HashMap, so putElement replaces
 * an earlier element with the same id and getElement returns null for unknown ids. isValid needs a
 * non-negative type id and at least one element.
 */
package style;

import java.util.HashMap;
import java.util.Map;

public class StyleType {

    private int styleTypeId;
    private Map<Integer,StyleElement> elements=new HashMap<>();
    public int defaultElement;
    public int[] elementOrder;
    public StyleType(int styleTypeId)
    {
        this.styleTypeId=styleTypeId;
    }
    @Override
    public String toString()
    {
        return "styleTypeId:"+styleTypeId+"\n"+"styleElements.size :"+elements.size();
    }

    public StyleElement getElement(int elementId)
    {
        return elements.get(elementId);
    }
    public boolean isValid() {
        return elements.size()>0&&styleTypeId>=0;
    }

    public void putElement(int elementId, StyleElement element) {
        elements.put(elementId,element);
    }
}
