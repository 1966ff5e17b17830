package com.solvetra.o2o.business.library.bar;

//空的占位类，不做任何操作
public class aaa {

}
