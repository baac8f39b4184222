{"IP":"127.0.0.1","PORT":"18765","PROJ":"jujiao","PROJ_FULL":"com.sk.jujiao","isShowOrginCodeTip":false}
