package core;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tblPackageGroup with the packs of tblPackage that belong to it.
 */
public class PackGroup
{
    public int id;
    public String name;
    public List<PackItem> items = new ArrayList<PackItem>();

    public class PackItem
    {
        public int id;
        public String name;
        public String description;
        public String productId;
    }
}
