package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;

import java.util.List;

public class AttributeBinding extends TypeNameResolver {

    private String[] tags;
    private UAttribute attribute;
    private int tagIndex = 0;

    public AttributeBinding(UAttribute attribute, RowStore rowStore) {
        super(attribute, rowStore);
        this.attribute = attribute;
    }


    /**
     * The type's name parts and its array dimensions. They must be set before type resolution;
     * otherwise registerType receives null tags and index 0.
     */
    public void setValues(String[] tags, int tagIndex) {
        this.tags = tags;
        this.tagIndex = tagIndex;
    }

    public void onResolveTypes(ModelDocument doc,List list)  {

        registerType(doc, list, tags, tagIndex);
    }


}
