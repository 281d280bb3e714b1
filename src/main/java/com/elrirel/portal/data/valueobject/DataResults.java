package com.elrirel.portal.data.valueobject;

/**
 * 访问结果
 * 
 * 
 */
public class DataResults
{
}
