/*
 * Wraps a fixed index id, returned both as the IndexedUserObject id and by toString.
 */
package net.talvomex.cpe.view;

class TestIndexedUserObject implements IndexedUserObject
{

    private String indexId;

    public TestIndexedUserObject(String indexId)
    {
        this.indexId = indexId;
    }

    public String getIndexId()
    {
        return indexId;
    }

    public String toString()
    {
        return indexId;
    }
}
