/*
 * Command matched by the name JPushSetAlias. It reads alias from the first args object and hands
 * it, with the request context, to an external call.
 */
package com.galdetia.airq.devicecontroller;

public class JPushAliasCommand extends BaseCommand{
	public JPushAliasCommand(){
		commandName = "JPushSetAlias";
	}
	private Boolean setAlias(String alias){
		// No callback reply is sent, so busy and currentCommand are cleared here directly instead
		// of through sendSuccess or sendError.
		request.dispatcher.setBusy(false);
		request.dispatcher.currentCommand = null;
		cn.jpush.android.b.f.a(request.context,alias,null);
		return true;
	}
	@Override
	public Boolean begin(CommandRequest request){
		if(super.begin(request))
			try{
				String alias = this.request.args.getJSONObject(0).getString("alias");
				return setAlias(alias);
			}catch(Exception e){
				return false;
			}
		else return false;
	}
}
