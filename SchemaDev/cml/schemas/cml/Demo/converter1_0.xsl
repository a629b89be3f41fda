<?xml version="1.0" encoding="UTF-8"?>
<!-- Converts a Demo policy of schema version 1.0.x to 1.1.0: copies everything, sets schema-version. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:template match="@*|node()">
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
        </xsl:copy>
    </xsl:template>
    <xsl:template match="/*/@schema-version">
        <xsl:attribute name="schema-version">1.1.0</xsl:attribute>
    </xsl:template>
</xsl:stylesheet>
