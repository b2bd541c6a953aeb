package com.alvator.opc;

/**
 * One relationship of a part: an id, a type URI and a target part name or external URI.
 */
public class Relationship
{
    public enum TargetMode { Internal, External }

    public Relationship(String type, String target)
    {
        this(type, target, TargetMode.Internal);
    }

    public Relationship(String type, String target, TargetMode mode)
    {
        m_Type = type;
        m_Target = target;
        m_TargetMode = mode;
    }

    public String getId()
    {
        return m_Id;
    }

    public void setId(String id)
    {
        m_Id = id;
    }

    public String getType()
    {
        return m_Type;
    }

    public String getTarget()
    {
        return m_Target;
    }

    public TargetMode getTargetMode()
    {
        return m_TargetMode;
    }

    private String m_Id;
    private final String m_Type;
    private final String m_Target;
    private final TargetMode m_TargetMode;
}
