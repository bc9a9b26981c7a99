package com.bradaria.hjcuser;

import cn.jpush.android.service.JCommonService;

/**
 * 极光公共服务类
 */
public class MyJCommonService extends JCommonService {
}
