package com.pelvaro.mdx.sdk;

public final class R
{
    public R()
    {
    }
}
